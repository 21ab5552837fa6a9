package barton.edu.app

import android.view.View

/**
 * Clears the animation before hiding, so it cannot keep the view drawn.
 */
internal class StickHideView(private val startView: View) : Runnable {

    override fun run() {
        startView.clearAnimation()
        startView.visibility = View.GONE
    }
}
