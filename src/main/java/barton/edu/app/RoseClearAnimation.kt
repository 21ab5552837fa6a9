/*
 * Runnable that stops any animation running on the given view.
 */
package barton.edu.app

import android.view.View

internal class RoseClearAnimation(private val v: View) : Runnable {

    override fun run() {
        v.clearAnimation()
    }
}
