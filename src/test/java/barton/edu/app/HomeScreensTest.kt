/*
 * Drives the signed-in home screen and the lesson screens under Robolectric against SchoolBackend,
 * checking which fragment or activity each drawer item or list tap brings up and what text each
 * list row shows. Every test runs with the default time zone set to UTC, so the times printed in
 * rows are fixed, and every test starts from backendUp. The helpers build on each other: home
 * signs in and starts ActionListActivity, show picks a drawer item and idles the main looper, list
 * waits for a RecyclerView to hold a given number of rows, texts reads those rows, and tap sends a
 * touch to one row. The last test checks the data binding mapper directly rather than through a
 * screen.
 */
package barton.edu.app

import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import barton.backend.SchoolBackend
import barton.edu.app.model.Lesson
import barton.edu.app.model.User
import barton.edu.app.ui.balance.BalanceFragment
import barton.edu.app.ui.deposit.DepositWechatFragment
import barton.edu.app.ui.lessonoptions.LessonOptionsFragment
import barton.edu.app.ui.send.SendFragment
import barton.edu.app.ui.transaction.TransactionFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * Read when the instance is built, before setUp swaps the default; JUnit builds a fresh
     * instance per test, so tearDown restores whatever zone was in force before that test.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // With UTC as the default, row times such as "10:00" come out the same on any machine, and
        // the expected strings in the list tests depend on that.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        backendUp()
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * signIn has to come before the build, because setup() runs the activity through create, start
     * and resume straight away.
     */
    private fun home(): AppCompatActivity {
        signIn("amy@school.example")
        return Robolectric.buildActivity(ActionListActivity::class.java).setup().get()
    }

    /** Picks a drawer item and answers the fragment now in the container. */
    private fun AppCompatActivity.show(item: Int): Fragment {
        // Runs the menu item's handler as if the user picked it; idling the main looper afterwards
        // lets any fragment transaction queued there finish before the container is read.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    /**
     * childCount counts the row views laid out, not the adapter's items, so the wait is for
     * exactly rows rows on screen; the caller's asserts catch a wrong count.
     */
    private fun list(root: View, rows: Int) = root.findViewById<RecyclerView>(R.id.recyclerView).also { rv ->
        waitForMain(5000) { rv.childCount == rows }
    }

    /**
     * Gives one string per laid-out row, made of the texts of the given view ids joined with "|";
     * for the ids currency and amount a row reads "USD|120.5". A row lacking one of the ids throws
     * a NullPointerException.
     */
    private fun texts(rv: RecyclerView, vararg ids: Int) =
        (0 until rv.childCount).map { row -> ids.joinToString("|") { rv.getChildAt(row).findViewById<TextView>(it).text } }

    /** A finger's DOWN and UP on the row, as RecyclerTouchListener's GestureDetector sees them. */
    private fun tap(rv: RecyclerView, row: Int) {
        val rowView = rv.getChildAt(row)
        // Both events share one downTime, as one gesture needs; the event time is downTime + 50 ×
        // action, and since ACTION_DOWN is 0 and ACTION_UP is 1, DOWN lands at downTime and UP 50
        // ms later.
        val downTime = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The point is the row's centre in the RecyclerView's own coordinates, since left and
            // top are measured from the parent; meta state 0 means no modifier keys are held.
            rv.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50L * action, action, rowView.left + rowView.width / 2f, rowView.top + rowView.height / 2f, 0))
        }
        // Moves the main looper's clock a full second, so delayed messages posted in answer to the
        // tap, such as the gesture detector's timeouts, run before the caller checks what was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun homeShowsLessonOptionsAndTheDrawerSwitchesScreensAndBack() {
        val homeScreen = home()
        // The home screen opens on LessonOptionsFragment without any drawer pick.
        assertEquals(LessonOptionsFragment::class.java, homeScreen.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        // The action bar's toggle opens the drawer, which slides in as the screen draws its frames.
        val toggles = ArrayList<View>()
        // The toggle is found by its content description, the navigation_drawer_open string;
        // single() fails if no view or more than one view carries it.
        homeScreen.window.decorView.findViewsWithText(toggles, homeScreen.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        toggles.single().performClick()
        // 40 steps of 20 ms give 800 ms of clock, with a draw after each step, so the drawer's
        // frame-driven slide can run to its end.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            homeScreen.window.decorView.draw(Canvas())
        }
        assertTrue(homeScreen.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        // Each pair maps a drawer item to the fragment class it must bring up; the list ends on
        // lesson options, so the way back to the first screen is checked too.
        for ((item, screen) in listOf(R.id.nav_balance to BalanceFragment::class.java, R.id.nav_deposit to DepositWechatFragment::class.java,
                R.id.nav_transaction to TransactionFragment::class.java, R.id.nav_send to SendFragment::class.java,
                R.id.nav_lesson_options to LessonOptionsFragment::class.java)) {
            val fragment = homeScreen.show(item)
            assertEquals(screen, fragment.javaClass)
            // The fragment's view must sit directly in fragment_container, not merely exist.
            assertSame(homeScreen.findViewById(R.id.fragment_container), fragment.view!!.parent)
        }
    }

    @Test
    fun lessonOptionRowsOpenLessonListAndLessonHistory() {
        val homeScreen = home()
        // The lesson options list has two rows.
        val rv = list(homeScreen.window.decorView, 2)
        assertEquals(listOf(homeScreen.getString(R.string.class_information), homeScreen.getString(R.string.class_history)), texts(rv, R.id.title))
        tap(rv, 0)
        // nextStartedActivity takes the started intent off the queue, so the check after the
        // second tap sees only what that tap started.
        assertEquals(LessonListActivity::class.java.name, shadowOf(homeScreen).nextStartedActivity.component!!.className)
        tap(rv, 1)
        assertEquals(LessonHistoryListActivity::class.java.name, shadowOf(homeScreen).nextStartedActivity.component!!.className)
    }

    @Test
    fun lessonListShowsTheUsersLessonsAndATapOpensThatClassroom() {
        // signIn hands back the user, whose id the classroom intent must carry.
        val user = signIn("amy@school.example")
        val lessonList = Robolectric.buildActivity(LessonListActivity::class.java).setup().get()
        val rv = list(lessonList.window.decorView, 2)
        // Rows read title|genre|year, and the year view holds a date and a time joined by " / ".
        assertEquals(listOf("Math 1|Tom Teacher|2026-01-01 / 10:00", "English Reading|Tom Teacher|2026-01-02 / 10:00"),
            texts(rv, R.id.title, R.id.genre, R.id.year))
        // With lessons present, the empty-state layout stays hidden.
        assertEquals(View.GONE, lessonList.findViewById<View>(R.id.noClassLayout).visibility)
        // Tapping the second row must pass that row's lesson, id 102, to Lesson2Activity under the
        // key "lesson", and the user under "USER".
        tap(rv, 1)
        val intent = shadowOf(lessonList).nextStartedActivity
        assertEquals(Lesson2Activity::class.java.name, intent.component!!.className)
        assertEquals(102, intent.getParcelableExtra<Lesson>("lesson")!!.id)
        assertEquals(user.id, intent.getParcelableExtra<User>("USER")!!.id)
    }

    @Test
    fun withoutLessonsTheEmptyStateAsksForATrialAndShowsTheAnswer() {
        // Each pair is an account with no lessons and the text expected after asking for a trial;
        // null means the errorPhone string is expected instead.
        for ((email, answer) in listOf("newbie@school.example" to "Hello Nina Newbie, we will call you on 13800000006 to book a trial lesson.",
                "parent@school.example" to null)) {
            signIn(email)
            val lessonList = Robolectric.buildActivity(LessonListActivity::class.java).setup().get()
            val empty = lessonList.findViewById<View>(R.id.noClassLayout)
            waitForMain(5000) { empty.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, empty.visibility)
            // classLayout and noClassLayout are shown one at a time.
            assertEquals(View.GONE, lessonList.findViewById<View>(R.id.classLayout).visibility)
            val message = lessonList.findViewById<TextView>(R.id.askForTryMessage)
            // The old text is kept so the wait ends on any change rather than on one expected
            // value; the assert then tells which text arrived.
            val before = message.text.toString()
            lessonList.findViewById<View>(R.id.askForTry).performClick()
            waitForMain(5000) { message.text.toString() != before }
            assertEquals(answer ?: lessonList.getString(R.string.errorPhone), message.text.toString())
        }
    }

    @Test
    fun lessonHistoryShowsClassNameAndTime() {
        signIn("amy@school.example")
        val history = Robolectric.buildActivity(LessonHistoryListActivity::class.java).setup().get()
        // The expected order puts the later class first, the reverse of the lesson list, and each
        // row shows only the title and the time.
        assertEquals(listOf("English Reading|2026-01-02 / 11:00", "Math 1|2026-01-01 / 11:00"),
            texts(list(history.window.decorView, 2), R.id.title, R.id.year))
    }

    @Test
    fun balanceShowsOneRowPerFund() {
        val rv = list(home().show(R.id.nav_balance).view!!, 2)
        // There is one row per currency held, and amounts appear with one decimal place even when
        // whole, as in "800.0".
        assertEquals(listOf("USD|120.5", "CNY|800.0"), texts(rv, R.id.currency, R.id.amount))
    }

    @Test
    fun transactionsShowOneRowPerPayment() {
        val rv = list(home().show(R.id.nav_transaction).view!!, 2)
        // Each payment row joins the order number, amount, currency, channel and time.
        assertEquals(listOf("WX-20250901-0001|100.0|USD|wechat|2025-09-01 / 08:00", "WX-20251001-0002|800.0|CNY|wechat|2025-10-01 / 08:00"),
            texts(rv, R.id.order, R.id.amount, R.id.currency, R.id.channel, R.id.time))
    }

    @Test
    fun contactFormLocksTheUserChecksFieldsAndShowsPostedOrFailed() {
        val homeScreen = home()
        val form = homeScreen.show(R.id.nav_send).view!!
        fun field(id: Int) = form.findViewById<EditText>(id)
        // Name and email come from the signed-in user and are disabled, so they can't be edited.
        for ((id, text) in listOf(R.id.your_name to "Amy Student", R.id.your_email to "amy@school.example")) {
            assertEquals(text, field(id).text.toString())
            assertFalse(field(id).isEnabled)
        }
        val status = form.findViewById<TextView>(R.id.progressInfo)
        // Submitting with an empty subject and message sets an error on each field and leaves
        // progressInfo INVISIBLE, so no request is shown as under way.
        form.findViewById<View>(R.id.post_message).performClick()
        assertEquals(homeScreen.getString(R.string.please_enter_subject), field(R.id.your_subject).error)
        assertEquals(homeScreen.getString(R.string.please_enter_message), field(R.id.your_message).error)
        assertEquals(View.INVISIBLE, status.visibility)

        field(R.id.your_subject).setText("Homework")
        field(R.id.your_message).setText("When is it due?")
        form.findViewById<View>(R.id.post_message).performClick()
        waitForMain(5000) { status.text.toString() == "posted" }
        assertEquals("posted", status.text.toString())
        // single() means only one message reached the backend, so the empty submit sent none; the
        // recorded message carries the user id as the string "3", plus the typed subject and
        // message.
        val sent = SchoolBackend.sentContactMessages().single()
        assertEquals(listOf("3", "Homework", "When is it due?"), listOf("userId", "subject", "message").map { sent[it].asString })

        SchoolBackend.reset() // the token the form sends is no longer known
        form.findViewById<View>(R.id.post_message).performClick()
        waitForMain(5000) { status.text.toString() == "failed" }
        assertEquals("failed", status.text.toString())

        // An answer that comes after the user has left the form still shows on it.
        form.findViewById<View>(R.id.post_message).performClick()
        // Switching to balance while the request is out takes the form off screen; status still
        // points at the old view object, so the check reads that detached view.
        homeScreen.show(R.id.nav_balance)
        waitForMain(5000) { status.text.toString() == "failed" }
        assertEquals("failed", status.text.toString())
    }

    @Test
    fun withNoNetworkTheScreensStayEmptyAndShowTheirFailure() {
        signIn("amy@school.example")
        // With the backend stopped, the screens below meet a failed connection.
        SchoolBackend.stop()
        val lessonList = Robolectric.buildActivity(LessonListActivity::class.java).setup().get()
        // A failed lesson load ends in the same empty state as having no lessons.
        val empty = lessonList.findViewById<View>(R.id.noClassLayout)
        waitForMain(5000) { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        val message = lessonList.findViewById<TextView>(R.id.askForTryMessage)
        lessonList.findViewById<View>(R.id.askForTry).performClick()
        waitForMain(5000) { message.text.toString() == lessonList.getString(R.string.errorPhone) }
        assertEquals(lessonList.getString(R.string.errorPhone), message.text.toString())

        val homeScreen = home()
        // These two screens are only shown, and no assertion follows; reaching the next line
        // without an exception is the check.
        homeScreen.show(R.id.nav_balance)
        homeScreen.show(R.id.nav_transaction)
        val form = homeScreen.show(R.id.nav_send).view!!
        form.findViewById<EditText>(R.id.your_subject).setText("Homework")
        form.findViewById<EditText>(R.id.your_message).setText("When is it due?")
        form.findViewById<View>(R.id.post_message).performClick()
        val status = form.findViewById<TextView>(R.id.progressInfo)
        waitForMain(5000) { status.text.toString() == "failed" }
        assertEquals("failed", status.text.toString())
    }

    @Test
    fun dataBinderMapperBindsItsFourteenLayoutsOnly() {
        // Inflating through a ContextThemeWrapper with AppTheme gives the layouts' theme
        // attributes something to resolve against.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val mapper = DataBinderMapperImpl()
        for (id in listOf(R.layout.action_list_row, R.layout.course_file_list_row, R.layout.fund_amount_row, R.layout.layout_actions,
                R.layout.layout_communication, R.layout.layout_course_files, R.layout.layout_forgot_password, R.layout.layout_ratings,
                R.layout.layout_register_role, R.layout.layout_register_submit, R.layout.layout_reset_password,
                R.layout.lesson_history_list_row, R.layout.lesson_list_row, R.layout.transaction_row)) {
            val name = context.resources.getResourceEntryName(id)
            val view = LayoutInflater.from(context).inflate(id, null)
            val binding = mapper.getDataBinder(null, view, id)!!
            // The expected binding class comes from the entry name: fund_amount_row splits into
            // fund, amount and row, each gets a capital first letter, and the result is
            // FundAmountRowBindingImpl.
            assertEquals(name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "BindingImpl", binding.javaClass.simpleName)
            assertSame(view, binding.root)
            // getLayoutId maps the tag string layout/<name>_0 back to the layout id.
            assertEquals(id, mapper.getLayoutId("layout/${name}_0"))
            // A tag naming another layout or suffix makes getDataBinder reject the view with
            // IllegalArgumentException; transaction_row itself fails too, because its tag expects
            // _0, not _1.
            view.tag = "layout/transaction_row_1"
            assertThrows(IllegalArgumentException::class.java) { mapper.getDataBinder(null, view, id) }
        }
        // A layout outside the fourteen, here activity_action_list, gets null instead of a
        // binding.
        assertNull(mapper.getDataBinder(null, View(context), R.layout.activity_action_list))
    }
}
