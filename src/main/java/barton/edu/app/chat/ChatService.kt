package barton.edu.app.chat

import android.content.Context

import chatcloud.ChatCloud

/**
 * The lesson's real-time message channels. open joins a channel under an account; every message
 * sent to it afterwards, this client's own included, reaches the receiver. Sending or closing a
 * channel that is not open does nothing.
 */
class ChatService private constructor() {
    /**
     * Maps each channel to the account it was opened under. A second open of the same channel
     * replaces the account.
     */
    private val accounts = HashMap<String, String>()

    fun open(context: Context, account: String, channel: String?, receiver: ChatReceiver) {
        // A null channel throws here.
        accounts[channel!!] = account
        ChatCloud.join(channel, account) { ch, sender, uid, msg -> receiver.process(ch, sender, uid, msg) }
    }

    fun sendMessage(channel: String?, msg: String) {
        val account = accounts[channel] ?: return
        ChatCloud.send(channel!!, account, msg)
    }

    fun close(channel: String?) {
        // The entry is removed first, so closing the same channel twice returns early the second
        // time.
        val account = accounts.remove(channel) ?: return
        ChatCloud.leave(channel!!, account)
    }

    companion object {
        /**
         * Every caller shares this one instance and its account map.
         */
        private val instance = ChatService()

        fun getInstance(): ChatService = instance
    }
}
