package barton.edu.app

/**
 * Runnable that asks the activity to hide its whiteboard.
 */
internal class HideWhiteBoard(private val listener: ChatServiceListener) : Runnable {

    override fun run() {
        listener.activity.hideWhiteBoard()
    }
}
