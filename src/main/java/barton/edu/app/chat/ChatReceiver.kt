package barton.edu.app.chat

/**
 * Contract for passing one message, with its channel, account and uid, to an implementer.
 */
interface ChatReceiver {
  fun process(channelID: String, account: String, uid: String, msg: String)
}
