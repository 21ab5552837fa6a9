/*
 * Runnable that stops any animation running on the given view.
 */
package barton.edu.app

import android.view.View

internal class StickClearAnimation(private val v: View) : Runnable {

    override fun run() {
        v.clearAnimation()
    }
}
