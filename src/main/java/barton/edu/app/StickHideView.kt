/*
 * Runnable that stops the view's animation and then removes the view from layout.
 */
package barton.edu.app

import android.view.View

internal class StickHideView(private val starView: View) : Runnable {

    override fun run() {
        starView.clearAnimation()
        starView.visibility = View.GONE
    }
}
