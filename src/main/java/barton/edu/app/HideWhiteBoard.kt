/*
 * Runnable that asks the activity to hide its whiteboard view.
 */
package barton.edu.app

internal class HideWhiteBoard(private val listener: ChatServiceReceiver) : Runnable {

    override fun run() {
        listener.activity.hideWhiteBoard()
    }
}
