package barton.edu.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where loopj posts its callbacks) until done() holds or timeoutMs has passed. */
fun waitForMain(timeoutMs: Long = 600, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
