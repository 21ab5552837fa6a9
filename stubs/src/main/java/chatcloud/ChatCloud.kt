// Stands in for the hosted real-time message service behind barton.edu.app.chat.ChatService:
// named channels of member accounts, in this process.
package chatcloud

/**
 * A message sent to a channel reaches every member of it, the sender too, synchronously on the
 * sending thread, as (channel, sender account, sender uid, message); the uid is the account.
 * Only members may send. Joining again with the same account replaces its listener.
 */
object ChatCloud {
    private val channels = HashMap<String, LinkedHashMap<String, (String, String, String, String) -> Unit>>()

    @Synchronized
    fun join(channel: String, account: String, listener: (String, String, String, String) -> Unit) {
        channels.getOrPut(channel) { LinkedHashMap() }[account] = listener
    }

    @Synchronized
    fun leave(channel: String, account: String) {
        val members = channels[channel] ?: return
        members.remove(account)
        if (members.isEmpty()) {
            channels.remove(channel)
        }
    }

    // Returns false when the sender is not a member of the channel.
    fun send(channel: String, account: String, msg: String): Boolean {
        val listeners = synchronized(this) {
            val members = channels[channel]
            if (members == null || account !in members) return false
            members.values.toList()
        }
        for (listener in listeners) {
            listener(channel, account, account, msg)
        }
        return true
    }

    @Synchronized
    fun members(channel: String): List<String> = channels[channel]?.keys?.toList() ?: emptyList()
}
