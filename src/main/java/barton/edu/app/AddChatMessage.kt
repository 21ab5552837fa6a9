/*
 * Runnable that appends one chat message to the activity's chat adapter when run.
 */
package barton.edu.app

import barton.edu.app.model.ChatMessage

internal class AddChatMessage(private val listener: ChatServiceReceiver, private val chatMessage: ChatMessage) : Runnable {

    override fun run() {
        listener.activity.chatAdapter.add(chatMessage)
    }
}
