/*
 * Drives LoginActivity and its dialogs under Robolectric against SchoolBackend: login, the version
 * dialog and its download, sign-up with a phone code, and password reset. Each step that waits on
 * the backend is judged by what it leaves behind: a newly shown dialog, a new toast, a started
 * activity, or the records SchoolBackend keeps. open and toastOf both count dialogs or toasts
 * before acting and wait for that count to rise, so leftovers from earlier steps aren't read as
 * the new answer. Each test starts with backendUp.
 */
package barton.edu.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import barton.backend.SchoolBackend
import barton.edu.app.dialog.VersionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun up() = backendUp()

    /** LoginActivity as the app opens it, once its version check has shown the version dialog. */
    private fun open(): LoginActivity {
        // Counting first matters because shown dialogs pile up: a test that calls open twice must
        // wait for a new dialog, not match the one left by the first call.
        val shown = ShadowDialog.getShownDialogs().size
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitForMain(5000) { ShadowDialog.getShownDialogs().size > shown }
        return activity
    }

    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * The caller's T picks the view type; a wrong type fails with ClassCastException only where
     * the result is used.
     */
    private fun <T : View> View.at(id: Int): T = findViewById(id)

    /** Clicks and returns the text of the toast that answers it. */
    private fun toastOf(view: View): String? {
        // Counting before the click means only a toast raised after it ends the wait; the latest
        // toast's text is returned, or null if that toast has none.
        val count = ShadowToast.shownToastCount()
        view.performClick()
        waitForMain(5000) { ShadowToast.shownToastCount() > count }
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    @Test
    fun loginChecksFieldsOpensHomeWithTheUserAndRemembersTheEmailButNotThePassword() {
        val first = open()
        val root = first.window.decorView
        val email = root.at<EditText>(R.id.input_email)
        val password = root.at<EditText>(R.id.input_password)
        val button = root.at<View>(R.id.btn_login)
        email.setText("amy.school.example")
        password.setText("ab")
        // A malformed email and a two-letter password are refused on the form: both fields get
        // errors, and the toast is the plain "Login failed" text.
        assertEquals("Login failed", toastOf(button))
        assertEquals("enter a valid email address", email.error?.toString())
        assertEquals("Password is too short", password.error?.toString())

        email.setText("amy@school.example")
        password.setText("Wrong9pass")
        // A good email with a wrong password gets the failed string, clears the email error and
        // starts nothing.
        assertEquals(first.getString(R.string.failed), toastOf(button))
        assertNull(email.error)
        assertNull(shadowOf(first).peekNextStartedActivity())

        password.setText("Amy2pass")
        button.performClick()
        waitForMain(5000) { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals(ActionListActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // A good login leaves the user in Singleton with the backend's id, email and role and a
        // non-empty auth token; the button is enabled again afterwards.
        val user = Singleton.user!!
        assertEquals(3, user.id)
        assertEquals("amy@school.example", user.email)
        assertEquals("Student", user.role)
        assertTrue(!user.auth.isNullOrEmpty())
        assertTrue(button.isEnabled)

        // A second LoginActivity fills in the last email but not the password.
        val next = open().window.decorView
        assertEquals("amy@school.example", next.at<EditText>(R.id.input_email).text.toString())
        assertEquals("", next.at<EditText>(R.id.input_password).text.toString())
        // Mode 0 is MODE_PRIVATE; the check is that no PREF_PASSWORD key was ever written.
        assertFalse(first.getSharedPreferences("PREFS_NAME", 0).contains("PREF_PASSWORD"))
    }

    @Test
    fun withNoNetworkTheVersionCheckPassesQuietlyAndLoginFails() {
        SchoolBackend.stop()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Waiting for the first toast before typing keeps it out of toastOf's count, so the answer
        // read later is the login's own.
        waitForMain(5000) { ShadowToast.shownToastCount() > 0 }
        val root = activity.window.decorView
        root.at<EditText>(R.id.input_email).setText("amy@school.example")
        root.at<EditText>(R.id.input_password).setText("Amy2pass")
        assertEquals(activity.getString(R.string.failed), toastOf(root.at(R.id.btn_login)))
        // After the failure the button is usable again.
        assertTrue(root.at<View>(R.id.btn_login).isEnabled)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun newerVersionShowsTheDialogWhoseDownloadAsksToInstallAndCloseDismisses() {
        val activity = open()
        // open already waited for this dialog, so the latest one is the version dialog.
        val dialog = ShadowDialog.getLatestDialog() as VersionDialog
        assertTrue(dialog.isShowing)
        assertEquals("Version 1.1.0: faster lessons and bug fixes", dialog.customView.at<TextView>(R.id.title).text.toString())
        dialog.customView.at<View>(R.id.download).performClick()
        assertFalse(dialog.isShowing)
        waitForMain(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent views a file with the APK MIME type; the file's first two bytes "PK"
        // mark it as a ZIP archive, which an APK is.
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(install.data!!.path!!)
        assertEquals("school-app-release.apk", apk.name)
        assertEquals("PK", String(apk.readBytes().copyOf(2)))

        // A fresh open shows the version dialog again, and its close button dismisses it.
        open()
        val again = ShadowDialog.getLatestDialog() as VersionDialog
        again.customView.at<View>(R.id.close).performClick()
        assertFalse(again.isShowing)
    }

    @Test
    fun signUpSendsAndVerifiesTheCodeThenRegistersIntoTheLoginFields() {
        val activity = open()
        val looper = shadowOf(Looper.getMainLooper())
        // Sign-up opens a role page, and picking student opens a second dialog on top, which
        // dialogView then reads.
        activity.findViewById<View>(R.id.link_signup).performClick()
        val page1 = ShadowDialog.getLatestDialog()
        page1.window!!.decorView.at<View>(R.id.studentClick).performClick()
        val page2 = ShadowDialog.getLatestDialog()
        val form = dialogView()
        assertTrue(page2 !== page1 && page2.isShowing)
        assertEquals("STUDENT registration", form.at<TextView>(R.id.backView).text.toString())

        val phone = form.at<EditText>(R.id.input_phone)
        val send = form.at<Button>(R.id.btn_send_code)
        val submit = form.at<View>(R.id.btn_submit)
        // A phone number with letters is refused before any request: no code is kept under the
        // number with the +86 prefix, the key SchoolBackend stores codes by.
        phone.setText("12ab")
        assertEquals(activity.getString(R.string.use_correct_phone_number), toastOf(send))
        assertNull(SchoolBackend.lastCode("+8612ab"))
        phone.setText("13912345678")
        assertEquals(activity.getString(R.string.get_your_code), toastOf(send))
        val code = SchoolBackend.lastCode("+8613912345678")!!
        // After a code is sent, the button is disabled for 60 s with a countdown label; at 59 s it
        // is still off, and at 60 s it is back with its normal label.
        assertFalse(send.isEnabled)
        assertEquals("Resend in 60 s", send.text.toString())
        looper.idleFor(Duration.ofSeconds(59))
        assertFalse(send.isEnabled)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(send.isEnabled)
        assertEquals(activity.getString(R.string.send_code), send.text.toString())
        // Sending again right after the countdown ends gets send_code_too_soon, and the stored
        // code stays the same.
        assertEquals(activity.getString(R.string.send_code_too_soon), toastOf(send))
        assertEquals(code, SchoolBackend.lastCode("+8613912345678"))

        // Submitting before the code is verified is refused.
        assertEquals(activity.getString(R.string.need_verify_first), toastOf(submit))
        val codeInput = form.at<EditText>(R.id.input_code)
        val verify = form.at<View>(R.id.btn_verify_code)
        // The wrong code is chosen to differ from the real one whatever it is: 111111 if the real
        // code is 000000, else 000000.
        codeInput.setText(if (code == "000000") "111111" else "000000")
        assertEquals(activity.getString(R.string.verify_code_failed), toastOf(verify))
        // A failed check leaves phone and verify usable for another try.
        assertTrue(phone.isEnabled && verify.isEnabled)
        codeInput.setText(code)
        assertEquals(activity.getString(R.string.verify_code_succeeded), toastOf(verify))
        // A verified code locks the phone field, the code field and both buttons, so the verified
        // number can't be swapped.
        assertFalse(codeInput.isEnabled || phone.isEnabled || send.isEnabled || verify.isEnabled)

        val email = form.at<EditText>(R.id.input_email)
        val password = form.at<EditText>(R.id.input_password)
        // Each bad field is refused with its own toast, and the backend has no user for the email
        // until the form passes.
        email.setText("nora@school")
        assertEquals(activity.getString(R.string.use_correct_email), toastOf(submit))
        email.setText("nora@school.example")
        password.setText("weakpass1")
        assertEquals(activity.getString(R.string.use_correct_password), toastOf(submit))
        assertNull(SchoolBackend.user("nora@school.example"))
        password.setText("Nora5pass")
        form.at<EditText>(R.id.input_password_confirm).setText("Nora5pass")
        // A valid form registers the user, closes both dialogs and copies the email and password
        // into the login fields; the backend stores the phone without the +86 prefix.
        assertEquals(activity.getString(R.string.user_registered), toastOf(submit))
        assertFalse(page2.isShowing || page1.isShowing)
        val registered = SchoolBackend.user("nora@school.example")!!
        assertEquals("Student", registered.role)
        assertEquals("13912345678", registered.phone)
        val root = activity.window.decorView
        assertEquals("nora@school.example", root.at<EditText>(R.id.input_email).text.toString())
        assertEquals("Nora5pass", root.at<EditText>(R.id.input_password).text.toString())
    }

    @Test
    fun forgotPasswordGivesAKnownEmailAndPhoneANewPasswordAndFailsOtherwise() {
        val activity = open()
        activity.findViewById<View>(R.id.forgotPassword).performClick()
        val form = dialogView()
        val reset = form.at<View>(R.id.btn_reset)
        // A known email with its matching phone resets the password, while a different phone
        // fails; the button comes back after each answer.
        form.at<EditText>(R.id.input_email).setText("amy@school.example")
        form.at<EditText>(R.id.input_phone).setText("13800000003")
        assertEquals(activity.getString(R.string.done_reset_password), toastOf(reset))
        assertTrue(reset.isEnabled)
        form.at<EditText>(R.id.input_phone).setText("13800000004")
        assertEquals(activity.getString(R.string.failed), toastOf(reset))
        assertTrue(reset.isEnabled)

        // The user has a new password in place of the old one, and signs in with it.
        val newPassword = SchoolBackend.user("amy@school.example")!!.password
        assertNotEquals("Amy2pass", newPassword)
        val root = activity.window.decorView
        root.at<EditText>(R.id.input_email).setText("amy@school.example")
        root.at<EditText>(R.id.input_password).setText(newPassword)
        // Signing in with the new password must reach the home screen.
        root.at<View>(R.id.btn_login).performClick()
        waitForMain(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ActionListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
