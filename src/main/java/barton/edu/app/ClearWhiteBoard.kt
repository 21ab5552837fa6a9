package barton.edu.app

/**
 * Runnable that removes the whiteboard data by setting it to null.
 */
internal class ClearWhiteBoard(private val listener: ChatServiceListener) : Runnable {

    override fun run() {
        listener.activity.whiteBoard = null
    }
}
