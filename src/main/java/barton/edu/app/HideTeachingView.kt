package barton.edu.app

/**
 * Runnable that asks the activity to hide its teaching view.
 */
internal class HideTeachingView(private val listener: ChatServiceListener) : Runnable {

    override fun run() {
        listener.activity.hideTeachingView()
    }
}
