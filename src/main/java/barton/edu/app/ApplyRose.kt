/*
 * Runnable that hands one rose modal to the activity's applyRose when run.
 */
package barton.edu.app

import barton.edu.app.model.RoseModal

internal class ApplyRose(private val listener: ChatServiceReceiver, private val modal: RoseModal) : Runnable {

    override fun run() {
        listener.activity.applyRose(modal)
    }
}
