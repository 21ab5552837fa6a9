package barton.edu.app

import android.os.Looper
import barton.backend.SchoolBackend
import barton.edu.app.model.User
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where loopj posts its callbacks) until done() holds or timeoutMs has passed. */
fun waitForMain(timeoutMs: Long = 600, done: () -> Boolean) {
    // The short sleep lets the HTTP worker threads answer before the next idle runs their
    // callbacks.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Starts the backend stand-in once and reseeds its data. */
fun backendUp() {
    // start() returns at once when already listening, so reset() is what clears orders and tokens
    // left by an earlier test.
    SchoolBackend.start()
    SchoolBackend.reset()
}

/** The stand-in's user with a token it issued, kept in Singleton as a login does. */
fun signIn(email: String): User {
    val record = SchoolBackend.user(email)!!
    val user = User()
    user.id = record.id
    user.email = record.email
    user.displayName = record.displayName
    user.role = record.role
    user.auth = SchoolBackend.token(email)
    Singleton.user = user
    return user
}
