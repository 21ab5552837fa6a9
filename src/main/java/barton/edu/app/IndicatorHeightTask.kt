/*
 * Runnable that applies a volume value to an IndicatorView's height.
 */
package barton.edu.app

import barton.edu.app.audio.IndicatorView

class IndicatorHeightTask(val view: IndicatorView, val volume: Int): Runnable {
    override fun run() {
        view.setHeight(volume)
    }
}
