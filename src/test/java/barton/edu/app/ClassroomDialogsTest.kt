/*
 * Drives the dialog buttons of a live Lesson2Activity under Robolectric and checks their effects
 * in SchoolBackend, in a ChatCloud channel, in toasts and in files on the device. Each test opens
 * the lesson through open, which signs in, fetches that user's lesson list over HTTP and starts
 * the activity with lesson 101 and the user. Helpers then click a button, take the newest dialog's
 * decor view and search its tree by shown text. Background work is awaited with a 5000 ms bound
 * and then asserted. The controller is torn down before every reopen and after each test, so only
 * one lesson activity is alive at a time.
 */
package barton.edu.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import barton.backend.SchoolBackend
import barton.edu.app.model.Lesson
import chatcloud.ChatCloud
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL

/** Course files, ratings, communications and actions dialogs of Lesson2Activity, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClassroomDialogsTest {
    /** The file picker's side: names content://picked/<name> (its bytes are registered with the resolver). */
    class Picked : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns a single row whose display name is the URI's last path segment, and
         * that is how the app learns the picked file's name. The bytes come from the stream
         * registered with the shadow resolver, not from this provider.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "application/octet-stream"
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    private var controller: ActivityController<Lesson2Activity>? = null
    /**
     * Looked up on each use because Robolectric gives every test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun up() {
        // The backend must be up before any test signs in. The picked authority is registered so
        // content URIs under it resolve to Picked.
        backendUp()
        Robolectric.setupContentProvider(Picked::class.java, "picked")
    }

    @After
    fun down() {
        // When no lesson was opened this does nothing. Otherwise pause, stop and destroy take the
        // activity through onDestroy, which calls deInitUIandEvent before the next lesson or test
        // starts.
        controller?.pause()?.stop()?.destroy()
        // Cleared so that a second call, as open makes, does not tear the same activity down
        // twice.
        controller = null
    }

    /** Opens the lesson as LessonListActivity does: the lesson as the stand-in lists it for that user, and the user. */
    private fun open(email: String, offline: Boolean = false): Lesson2Activity {
        // Any earlier lesson is torn down first, so tests that open several users in a row leave
        // one activity alive.
        down()
        val user = signIn(email)
        val connection = URL("https://lessons.example/api/classes").openConnection()
        // The user's id goes in the userid header, so the list comes back as it would for that
        // user.
        connection.setRequestProperty("userid", user.id.toString())
        val lessons: List<Lesson> = Gson().fromJson(connection.getInputStream().reader().readText(), object : TypeToken<List<Lesson>>() {}.type)
        // Lesson 101 is picked from that list, and it travels with the user as the lesson and USER
        // extras.
        val intent = Intent(app, Lesson2Activity::class.java).putExtra("lesson", lessons.first { it.id == 101 }).putExtra("USER", user)
        // The backend is stopped only after the lesson has been fetched. The activity still starts
        // with its data, while later network calls made by the classroom go unanswered.
        if (offline) SchoolBackend.stop()
        // setup runs create, start, post-create, resume and visible, so initUIandEvent has already
        // run when the activity is returned.
        controller = Robolectric.buildActivity(Lesson2Activity::class.java, intent).setup()
        return controller!!.get()
    }

    private fun await(done: () -> Boolean) {
        // The assert after the wait turns a timeout into a test failure instead of a silent pass.
        waitForMain(5000, done)
        assertTrue(done())
    }

    private fun dialog(activity: Activity, button: Int): View {
        // The newest dialog Robolectric recorded is taken as the one this click opened.
        activity.findViewById<View>(button).performClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * Depth first, each view before its children, so the result keeps tree order, which uploaders
     * relies on. A view that is not a ViewGroup contributes only itself.
     */
    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Matches the exact text. It returns null when no TextView in the tree shows it, and tests use
     * that to assert a row is absent.
     */
    private fun text(view: View, shown: String) = all(view).firstOrNull { it is TextView && it.text.toString() == shown }

    /** The tree node (atv's wrapper, which takes the clicks) whose row shows this name. */
    private fun node(view: View, name: String) = text(view, name)?.let { it.parent.parent.parent as View }

    /** Names of the uploader rows (a "+" or "-" sign; file rows have a blank one), in tree order. */
    private fun uploaders(view: View) = all(view).filter { it.id == R.id.sign && (it as TextView).text.isNotBlank() }
        .map { (it.parent as View).findViewById<TextView>(R.id.name).text.toString() }

    /**
     * The teacher's uploader row appearing marks that the dialog has finished loading its file
     * list.
     */
    private fun openFiles(activity: Activity): View {
        val files = dialog(activity, R.id.doFiles)
        await { text(files, "Tom Teacher") != null }
        return files
    }

    /** Picks a new file with the dialog's upload button and waits until the tree shows its uploader. */
    private fun upload(activity: Activity, files: View, name: String, bytes: ByteArray, uploader: String) {
        pick(activity, files, name, bytes)
        await { node(files, uploader) != null }
    }

    private fun pick(activity: Activity, files: View, name: String, bytes: ByteArray) {
        // The segment after the authority becomes the display name through Picked. The registered
        // stream supplies the bytes the upload reads.
        val uri = Uri.parse("content://picked/$name")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        files.findViewById<View>(R.id.upload).performClick()
        // The upload button must start a GET_CONTENT picker with request code 1000. Its result is
        // then fed back as if the user chose this URI, which starts the app's upload.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals(1000, picker.requestCode)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Opens reset password from the actions menu, submits the three fields, waits for the answer. */
    private fun resetPassword(activity: Activity, old: String, new: String): View {
        dialog(activity, R.id.doActions).findViewById<View>(R.id.resetPassword).performClick()
        val form = ShadowDialog.getLatestDialog().window!!.decorView
        // New and confirm always get the same value, so these forms never produce a confirmation
        // mismatch.
        listOf(R.id.oldPassword to old, R.id.newPassword to new, R.id.confirmPassword to new)
            .forEach { (id, value) -> form.findViewById<EditText>(id).setText(value) }
        form.findViewById<View>(R.id.submit).performClick()
        // The loader returning to GONE marks that the answer, success or error, has been applied
        // to the form.
        await { form.findViewById<View>(R.id.progress_loader).visibility == View.GONE }
        return form
    }

    /**
     * Error texts in field order: old, new, confirm. An empty string means no error is shown under
     * that field.
     */
    private fun errors(form: View) = listOf(R.id.oldError, R.id.newError, R.id.confirmError).map { form.findViewById<TextView>(it).text.toString() }

    @Test
    fun courseFilesTreeTogglesDownloadsLongPressedFileAndUploadsPickedFile() {
        val lesson = open("amy@school.example")
        val files = openFiles(lesson)
        // Before any upload only the two staff uploaders are listed. File rows are not in the tree
        // until their uploader is first expanded.
        assertEquals(listOf("Tom Teacher", "Tina Assistant"), uploaders(files))
        val tom = node(files, "Tom Teacher")!!
        val sign = tom.findViewById<TextView>(R.id.sign)
        assertEquals("+", sign.text.toString())
        assertNull(text(files, "syllabus.txt"))
        // The first click expands the node and turns its sign to "-"; a second click collapses it.
        // After collapsing, the file rows still exist but are no longer shown, hence the isShown
        // check rather than null.
        tom.performClick()
        assertEquals("-", sign.text.toString())
        assertTrue(text(files, "syllabus.txt")!!.isShown && text(files, "homework-1.txt")!!.isShown)
        tom.performClick()
        assertEquals("+", sign.text.toString())
        assertFalse(text(files, "syllabus.txt")!!.isShown)

        // 3000 bytes of index times 7 wrapped to a byte, so a truncated or reordered download
        // would not compare equal.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        upload(lesson, files, "notes.bin", bytes, "Amy Student")
        assertEquals(listOf("Tom Teacher", "Tina Assistant", "Amy Student"), uploaders(files))
        // The new uploader must be expanded before its file row is in the tree to long-press.
        node(files, "Amy Student")!!.performClick()
        node(files, "notes.bin")!!.performLongClick()
        await { ShadowToast.getTextOfLatestToast() == lesson.getString(R.string.download_done) }
        // A long press saves into the app's external Downloads directory under the file's own
        // name. The content must match the uploaded bytes exactly.
        val saved = File(lesson.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.bin")
        assertTrue(bytes.contentEquals(saved.readBytes()))
    }

    @Test
    fun teacherAndTaSeeEveryUploaderOthersOnlyTheirOwnAndStaffs() {
        val amy = open("amy@school.example")
        // One student upload comes first, and then each user reopens the lesson and the files
        // dialog.
        upload(amy, openFiles(amy), "amy.txt", "from Amy".toByteArray(), "Amy Student")
        val staff = listOf("Tom Teacher", "Tina Assistant")
        for ((email, seen) in listOf("ben@school.example" to staff, "amy@school.example" to staff + "Amy Student",
                "teacher@school.example" to staff + "Amy Student", "ta@school.example" to staff + "Amy Student")) {
            // The other student sees only the staff. The uploader, the teacher and the TA also see
            // the student's row. The email is the assert message, so a failure names the user who
            // saw the wrong list.
            assertEquals(email, seen, uploaders(openFiles(open(email))))
        }
    }

    @Test
    fun ratingIsPostedForTheLessonAndTheDialogCloses() {
        val lesson = open("amy@school.example")
        val ratings = dialog(lesson, R.id.doRatings)
        val shown = ShadowDialog.getLatestDialog()
        // Four stars are set directly on the bar, and submit posts them.
        ratings.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        ratings.findViewById<View>(R.id.submit).performClick()
        // Waits on the dialog captured before submit, since a later dialog would change
        // getLatestDialog.
        await { !shown.isShowing }
        val rating = SchoolBackend.ratings().single()
        // The single stored rating ties class 101 and the signed-in student's id 3 to id 1 with
        // value 4.
        assertEquals(listOf(101, 3, 1, 4), listOf("idClass", "rateFrom", "rateTo", "rateValue").map { rating[it].asInt })
        assertEquals(lesson.getString(R.string.rating_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sayHiAndThankYouSendTheirTextToTheLessonChat() {
        val lesson = open("amy@school.example")
        val got = mutableListOf<String>()
        // A second member joins the lesson's chat channel and keeps only messages whose sender is
        // "3", the signed-in student's account.
        ChatCloud.join("school-class-101", "peer") { _, from, _, msg -> if (from == "3") got += msg }
        try {
            val communications = dialog(lesson, R.id.doCommunications)
            communications.findViewById<View>(R.id.sayHi).performClick()
            // The toast is already there right after the click, with no wait.
            assertEquals("Its sent!", ShadowToast.getTextOfLatestToast())
            communications.findViewById<View>(R.id.thankYou).performClick()
            assertEquals(2, ShadowToast.shownToastCount())
            // Each sent text sits at payload.message.message inside the JSON envelope.
            assertEquals(listOf("Hi everyone!", "Thank you!"), got.map {
                JsonParser.parseString(it).asJsonObject["payload"].asJsonObject["message"].asJsonObject["message"].asString })
        } finally {
            // Leaving in finally keeps the extra member out of the channel even when an assert
            // fails.
            ChatCloud.leave("school-class-101", "peer")
        }
    }

    @Test
    fun actionsSwitchCameraResetPasswordDashboardAndLogout() {
        val lesson = open("amy@school.example")
        dialog(lesson, R.id.doActions).findViewById<View>(R.id.switchCamera).performClick()
        // One switch leaves the engine off the front camera.
        assertFalse(lesson.rtcEngine().isFrontCamera)
        val reset = resetPassword(lesson, "Amy2pass", "Newpass9")
        await { text(reset, lesson.getString(R.string.success)) != null }
        // The success text in the form and the stored password both confirm the reset went
        // through.
        assertEquals("Newpass9", SchoolBackend.user("amy@school.example")!!.password)
        dialog(lesson, R.id.doActions).findViewById<View>(R.id.dashboard).performClick()
        assertTrue(lesson.isFinishing)

        val benLesson = open("ben@school.example")
        // A saved password is seeded so logout can be seen clearing it to an empty string rather
        // than removing the key.
        val prefs = app.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE)
        prefs.edit().putString("PREF_PASSWORD", "Ben3pass").commit()
        dialog(benLesson, R.id.doActions).findViewById<View>(R.id.logout).performClick()
        assertTrue(benLesson.isFinishing)
        assertEquals("", prefs.getString("PREF_PASSWORD", null))
        // Logout also starts LoginActivity as the next activity.
        assertEquals(LoginActivity::class.java.name, shadowOf(benLesson).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoNetworkTheClassroomOpensAndChatUploadAndResetPasswordFailQuietly() {
        val lesson = open("amy@school.example", offline = true)
        lesson.findViewById<EditText>(R.id.chat_input_msg).setText("Hello")
        lesson.findViewById<View>(R.id.chat_send_msg).performClick()
        // The typed message is still added to the local chat list, one item, with the backend
        // down.
        assertEquals(1, lesson.chatAdapter.itemCount)
        pick(lesson, dialog(lesson, R.id.doFiles), "offline.txt", "x".toByteArray())
        // A failed upload shows only as the logged null response under the activity's tag.
        await { ShadowLog.getLogsForTag(Lesson2Activity.TAG).any { it.msg == "responseString: null" } }
        // With no answer from the backend, the form shows no field errors.
        assertEquals(listOf("", "", ""), errors(resetPassword(lesson, "Amy2pass", "Newpass9")))
        // No course files were loaded or uploaded, so the list stays empty.
        assertTrue(lesson.courseFileList.isEmpty())
    }

    @Test
    fun resetPasswordShowsEachErrorKeyUnderItsFields() {
        val lesson = open("amy@school.example")
        val notMatch = lesson.getString(R.string.notMatch)
        val same = lesson.getString(R.string.same)
        val format = lesson.getString(R.string.wrongFormatOld)
        // A wrong old password puts notMatch under old and new. An unchanged password puts same
        // under new and confirm. A new password of "abc" puts wrongFormatOld under both. None of
        // the three changes the stored password.
        assertEquals(listOf(notMatch, notMatch, ""), errors(resetPassword(lesson, "Wrong1pass", "Newpass1")))
        assertEquals(listOf("", same, same), errors(resetPassword(lesson, "Amy2pass", "Amy2pass")))
        assertEquals(listOf("", format, format), errors(resetPassword(lesson, "Amy2pass", "abc")))
        assertEquals("Amy2pass", SchoolBackend.user("amy@school.example")!!.password)
    }
}
