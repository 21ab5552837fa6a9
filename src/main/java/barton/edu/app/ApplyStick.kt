/*
 * Runnable that hands one stick model to the activity's applyStick when run.
 */
package barton.edu.app

import barton.edu.app.model.StickModel

internal class ApplyStick(private val listener: ChatServiceReceiver, private val modal: StickModel) : Runnable {

    override fun run() {
        listener.activity.applyStick(modal)
    }
}
