/*
 * Runnable that sets a newly constructed default TextModal on the activity.
 */
package barton.edu.app

import barton.edu.app.model.TextModal

internal class ShowTextModal(private val listener: ChatServiceReceiver) : Runnable {

    override fun run() {
        listener.activity.setTextModal(TextModal())
    }
}
