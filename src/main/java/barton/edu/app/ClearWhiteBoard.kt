package barton.edu.app

/**
 * Runnable that shows the whiteboard without new data, revealing the last content drawn.
 */
internal class ClearWhiteBoard(private val listener: ChatServiceReceiver) : Runnable {

    override fun run() {
        listener.activity.setWhiteBoard(null)
    }
}
