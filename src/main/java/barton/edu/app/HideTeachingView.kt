/*
 * Runnable that asks the activity to hide its teaching view.
 */
package barton.edu.app

internal class HideTeachingView(private val listener: ChatServiceReceiver) : Runnable {

    override fun run() {
        listener.activity.hideTeachingView()
    }
}
