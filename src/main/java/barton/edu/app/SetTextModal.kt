/*
 * Runnable that passes one text modal to the activity's setTextModal when run.
 */
package barton.edu.app

import barton.edu.app.model.TextModal

internal class SetTextModal(private val listener: ChatServiceReceiver, private val textModal: TextModal) : Runnable {

    override fun run() {
        listener.activity.setTextModal(textModal)
    }
}
