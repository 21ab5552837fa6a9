/*
 * Exercises the live classroom of Lesson2Activity end to end: video seats filled by peer RtcEngine
 * instances joining the lesson's channel, chat and classroom commands carried by ChatCloud
 * members, and the teaching area's screen share, white board and rich text. Lessons are entered as
 * a user would: sign in, tap the lesson's row in LessonListActivity, start the intent that tap
 * produced, then wait until chat history and the class screen have loaded. Messages are JSON
 * envelopes of a type and a payload. Tests send them as another account and then read the view
 * tree, the engine's state or what other members received. down releases the activity, the engine,
 * the peers and the members, so each test starts with empty channels.
 */
package barton.edu.app

import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.MeasureSpec
import android.view.View.VISIBLE
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import barton.backend.SchoolBackend
import barton.edu.app.audio.IndicatorView
import barton.edu.app.model.ChatInnerMessage
import barton.edu.app.model.ChatMessage
import chatcloud.ChatCloud
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.squareup.picasso.PicassoProvider
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClassroomLiveTest {
    /**
     * Every engine made by peer, so down can take each one out of its channel.
     */
    private val peers = ArrayList<RtcEngine>()
    /**
     * Channel and account of each joined chat member, for leaving in down.
     */
    private val members = ArrayList<Pair<String, String>>()
    private var controller: ActivityController<Lesson2Activity>? = null

    @Before
    fun up() = backendUp()

    @After
    fun down() {
        // Checked because a test may already have destroyed the activity itself.
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        RtcEngine.destroy()
        peers.forEach { it.leaveChannel() }
        members.forEach { ChatCloud.leave(it.first, it.second) }
    }

    /**
     * Advances the main looper's clock by 20 ms and runs whatever became due, letting posted UI
     * work and animations move one step.
     */
    private fun frame() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))

    // Signs in, taps the lesson's row in the lesson list and starts the lesson with the intent that tap made.
    private fun enter(email: String, lessonName: String, viewer: String? = null): Lesson2Activity {
        signIn(email)
        val list = Robolectric.buildActivity(LessonListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are looked up again on each call, since the list fills asynchronously and rows may
        // be rebound.
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title).text == lessonName }
        // The frame inside the wait lets the list lay out its rows.
        waitForMain(3000) { frame(); row() != null }
        val lessonRow = row()!!
        // A down and then an up event near the row's top-left corner go to the RecyclerView, so
        // the tap passes through its real touch handling rather than performClick on the row.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, lessonRow.left + 5f, lessonRow.top + 5f, 0))
        }
        val intent = shadowOf(list).nextStartedActivity
        // With a viewer, the tapped lesson's intent is kept but its USER extra is replaced, so
        // someone other than the signed-in user enters the classroom.
        if (viewer != null) intent.putExtra("USER", signIn(viewer))
        controller = Robolectric.buildActivity(Lesson2Activity::class.java, intent).setup()
        val lesson = controller!!.get()
        // Ready means at least one chat item and a class screen with a nonzero class id.
        waitForMain(3000) { lesson.chatAdapter.itemCount > 0 && lesson.currentClassScreen.classId != 0 }
        frame()
        return lesson
    }

    /**
     * A peer is a separate engine joining the lesson's video channel under this uid. The
     * activity's engine sees it as a remote user joining.
     */
    private fun peer(uid: Int, lessonId: Int) = RtcEngine(object : IRtcEngineEventHandler() {})
        .also { peers.add(it); it.joinChannel(null, "school-class-$lessonId", "", uid) }

    /**
     * Returns the live list of messages this account receives. It keeps filling as later messages
     * are sent.
     */
    private fun member(account: String, channel: String): MutableList<String> {
        val got = ArrayList<String>()
        members.add(channel to account)
        ChatCloud.join(channel, account) { _, _, _, msg -> got.add(msg) }
        return got
    }

    /**
     * Sends as the account and fails the test if ChatCloud does not accept the message.
     */
    private fun say(account: String, lessonId: Int, type: String, payload: String) =
        assertTrue(ChatCloud.send("school-class-$lessonId", account, msg(type, payload)))

    /**
     * The payload is inserted raw, so it must already be JSON. For example, type GIVE_COIN with
     * payload {"id":3} gives {"type":"GIVE_COIN","payload":{"id":3}}.
     */
    private fun msg(type: String, payload: String) = """{"type":"$type","payload":$payload}"""

    private fun Lesson2Activity.seat(id: Int) = findViewById<FrameLayout>(id)

    private fun Lesson2Activity.shown(id: Int) = findViewById<View>(id).visibility == VISIBLE

    /**
     * Asserts the tap raised exactly one new toast and that its text is only_one, the refusal
     * shown when an award clashes with one already given.
     */
    private fun onlyOne(lesson: Lesson2Activity, tap: () -> Unit) {
        val toasts = ShadowToast.shownToastCount()
        tap()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(lesson.getString(R.string.only_one), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun teacherJoinsSeatsFillAndFreeVolumeMovesAndLeavingLeavesBothChannels() {
        // Uid 4 is in the channel before the teacher enters, so its seat must fill from a join
        // that happened earlier.
        peer(4, 101)
        val lesson = enter("teacher@school.example", "Math 1")
        val engine = lesson.rtcEngine()
        // The teacher joins the video channel as broadcaster and the chat channel as member "1".
        assertEquals("school-class-101", engine.channel)
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole)
        assertTrue("1" in ChatCloud.members("school-class-101"))
        // Seats of named people show their names. The fourth and eighth student seats, with no one
        // named, show "Student" and the seat number.
        assertEquals(listOf("Tom Teacher", "Tina Assistant", "Amy Student", "Ben Student", "Cat Student", "Student 4", "Student 8"),
            listOf(R.id.teacher, R.id.ta, R.id.student1, R.id.student2, R.id.student3, R.id.student4, R.id.student8)
                .map { lesson.findViewById<TextView>(it).text.toString() })
        // The local preview view is the teacher seat's first child.
        assertSame(engine.localVideo.view, lesson.seat(R.id.teacherVideo).getChildAt(0))
        // Uid 4's video fills the second student seat, and nothing is shared yet, so the teaching
        // area stays hidden.
        assertTrue(lesson.seat(R.id.student2Video).childCount > 0)
        assertFalse(lesson.shown(R.id.teachingView))

        // The seat holds exactly one IndicatorView, which draws the volume bar.
        val bar = (0 until lesson.seat(R.id.student2Video).childCount).map { lesson.seat(R.id.student2Video).getChildAt(it) }
            .filterIsInstance<IndicatorView>().single()
        // Volume reports come on the engine's thread; the bars change on the UI thread only.
        fun report(vararg speakers: IRtcEngineEventHandler.AudioVolumeInfo) =
            Thread { engine.reportVolumes(arrayOf(*speakers), 255) }.apply { start(); join() }
        report(IRtcEngineEventHandler.AudioVolumeInfo(4, 255))
        frame()
        // Bar height after one frame with uid 4 at volume 255.
        val loud = bar.rect.height()
        assertTrue(loud > 0)
        report()
        // An empty report does not touch the bar from the engine thread. Only the following frame
        // brings it down to zero.
        assertEquals(loud, bar.rect.height())
        frame()
        assertEquals(0, bar.rect.height())

        // Seat reuse: Amy's seat is freed when she leaves, a seatless joiner takes it (not the
        // TA's empty seat), and Amy on coming back takes the next free seat with her name on it.
        val amy = peer(3, 101)
        assertTrue(lesson.seat(R.id.student1Video).childCount > 0)
        amy.leaveChannel()
        // Leaving empties the first student seat at once.
        assertEquals(0, lesson.seat(R.id.student1Video).childCount)
        peer(77, 101)
        // The unknown uid 77 takes that freed seat.
        assertTrue(lesson.seat(R.id.student1Video).childCount > 0)
        amy.joinChannel(null, "school-class-101", "", 3)
        // The returning student lands in the third student seat, and that seat's label takes her
        // name.
        assertTrue(lesson.seat(R.id.student3Video).childCount > 0)
        assertEquals("Amy Student", lesson.findViewById<TextView>(R.id.student3).text.toString())

        controller!!.pause().stop().destroy()
        // Destroying the activity leaves both channels: the engine's channel is null and member
        // "1" is gone from chat.
        assertNull(engine.channel)
        assertFalse("1" in ChatCloud.members("school-class-101"))
        // A lesson opened after the last one has destroyed its engine joins with a new one.
        assertEquals("school-class-101", enter("teacher@school.example", "Math 1").rtcEngine().channel)
    }

    @Test
    fun anyoneOutsideTheLessonJoinsAsAudienceAndSeesTheTeacher() {
        // Uid 1 is the teacher's uid, as member "1" in the first test, so the teacher seat fills.
        peer(1, 101)
        val lesson = enter("teacher@school.example", "Math 1", viewer = "parent@school.example")
        // A user outside the lesson joins as audience.
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, lesson.rtcEngine().clientRole)
        assertTrue(lesson.seat(R.id.teacherVideo).childCount > 0)
        // No student peer joined, so the student seats stay empty.
        assertEquals(0, lesson.seat(R.id.student1Video).childCount)
    }

    @Test
    fun chatLoadsHistorySendsReceivesCountsUnreadAndZoomsImages() {
        // Picasso takes its context from this provider, so it must be registered under the app's
        // authority before image messages load.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "barton.edu.app.com.squareup.picasso")
        // Member "4" joins before the student enters, so it receives everything she sends.
        val ben = member("4", "school-class-101")
        val lesson = enter("amy@school.example", "Math 1")
        // Two history messages are loaded on entry.
        assertEquals(2, lesson.chatAdapter.itemCount)
        val counter = lesson.findViewById<TextView>(R.id.chatCounterTextView)
        // A message arriving while the chat panel is closed raises the unread counter to 1, and
        // opening the panel resets it to 0.
        say("4", 101, "chat", """{"username":"Ben Student","postedOn":1,"message":{"type":"text","message":"Hi Amy"}}""")
        assertEquals("1", counter.text.toString())
        lesson.findViewById<View>(R.id.chatButton).performClick()
        assertTrue(lesson.shown(R.id.chatView))
        assertEquals("0", counter.text.toString())

        val send = lesson.findViewById<View>(R.id.chat_send_msg)
        send.performClick()
        assertEquals(3, lesson.chatAdapter.itemCount)
        assertEquals(1, ben.size)
        lesson.findViewById<EditText>(R.id.chat_input_msg).setText("Hello Ben")
        send.performClick()
        assertEquals(2, ben.size)
        // The second message member "4" received carries the typed text.
        assertTrue(ben[1].contains("\"message\":\"Hello Ben\""))
        // The post to the backend is asynchronous. Its last stored message for lesson 101 is from
        // user 3 with the typed text.
        waitForMain(3000) { SchoolBackend.postedMessages(101).size == 3 }
        assertEquals(listOf(3, "Hello Ben"), SchoolBackend.postedMessages(101).last().let { listOf(it.userId, it.message) })
        assertEquals(4, lesson.chatAdapter.itemCount)
        val rv = lesson.findViewById<RecyclerView>(R.id.chat_recycler_view)
        fun row(position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView
        fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()
        frame()
        // Position 0 is the newest message. Own messages show on the right under "Me", and others'
        // messages on the left under the sender's name.
        assertEquals(listOf("Me", "Hello Ben"), listOf(text(0, R.id.chat_right_name_text_view), text(0, R.id.chat_right_msg_text_view)))
        assertEquals(listOf("Ben Student", "Hi Amy"), listOf(text(1, R.id.chat_left_name_text_view), text(1, R.id.chat_left_msg_text_view)))

        // An image message from member "4" becomes the newest row, with the image on the left
        // side.
        say("4", 101, "chat", """{"username":"Ben Student","postedOn":2,"message":{"type":"image","message":"https://school.example/files/1/a.png"}}""")
        frame()
        // Clicking the image opens a dialog whose zoomable view loads the picture.
        row(0).findViewById<View>(R.id.chat_left_image).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        val image = viewer.findViewById<SubsamplingScaleImageView>(R.id.imageView)
        // The image arrives, a garbage collection while it loads or not.
        System.gc()
        waitForMain(3000) { frame(); image.hasImage() }
        assertTrue(image.hasImage())

        // A row that showed an image shows the text of a text message bound to it next, on either side.
        lesson.chatAdapter.add(ChatMessage("Amy Student", 3, ChatInnerMessage("image", "https://school.example/files/2/b.png")))
        // Rows 0 and 2 are the student's own image and text, and rows 1 and 3 the other member's.
        // A single holder is bound to an image row and then to a text row for each side.
        val recycled = lesson.chatAdapter.createViewHolder(rv, 0)
        for ((image, text, view) in listOf(Triple(0, 2, R.id.chat_right_msg_text_view), Triple(1, 3, R.id.chat_left_msg_text_view))) {
            lesson.chatAdapter.bindViewHolder(recycled, image)
            lesson.chatAdapter.bindViewHolder(recycled, text)
            assertEquals(VISIBLE, recycled.itemView.findViewById<View>(view).visibility)
        }
    }

    @Test
    fun teacherAwardsCycleExcludeEachOtherAreBroadcastAndReceivedOnesApply() {
        val sounds = ArrayList<DataSource>()
        // Each data source given to a MediaPlayer is recorded, so sounds counts award sounds.
        ShadowMediaPlayer.setMediaInfoProvider { sounds.add(it); ShadowMediaPlayer.MediaInfo() }
        // Uid 3's video fills the first student seat, whose award buttons are tapped here.
        peer(3, 101)
        val amy = member("3", "school-class-101")
        member("2", "school-class-101")
        val lesson = enter("teacher@school.example", "Math 1")
        fun tap(id: Int) = lesson.seat(R.id.student1Video).findViewById<View>(id).performClick()

        // Awards on one seat exclude each other: while a rose shows, a stick is refused with
        // only_one.
        tap(R.id.rose)
        assertTrue(lesson.shown(R.id.rose1))
        assertNotNull(lesson.findViewById<View>(R.id.rose1).animation)
        onlyOne(lesson) { tap(R.id.stick) }
        assertFalse(lesson.shown(R.id.stick1))
        // Three rose taps step the count 1, 2, 0, as the broadcasts below show, and at 0 the rose
        // is hidden.
        tap(R.id.rose)
        assertTrue(lesson.shown(R.id.rose1))
        tap(R.id.rose)
        assertFalse(lesson.shown(R.id.rose1))
        // A stick shows the stick and the stars, and then both rose and coin are refused.
        tap(R.id.stick)
        assertTrue(lesson.shown(R.id.stick1) && lesson.shown(R.id.stars1))
        onlyOne(lesson) { tap(R.id.rose) }
        onlyOne(lesson) { tap(R.id.coin) }
        // Roses and sticks play no sound; the one coin played one.
        assertTrue(sounds.isEmpty())
        tap(R.id.stick)
        assertFalse(lesson.shown(R.id.stick1) || lesson.shown(R.id.stars1))
        tap(R.id.coin)
        assertTrue(lesson.shown(R.id.coin1))
        // The first coin a seat receives goes down its diagonal, not at y NaN (recorded as 0).
        val coinDrawn = shadowOf(Canvas().also { lesson.findViewById<View>(R.id.coin1).draw(it) }).description
        assertTrue(coinDrawn, coinDrawn.contains("mipmap/coin") && !coinDrawn.contains(",0)"))
        assertEquals(1, sounds.size)
        // Each accepted tap is broadcast with the seat's uid and the new count. Refused taps send
        // nothing.
        assertEquals(listOf(msg("GIVE_ROSE", """{"id":3,"rose":1}"""), msg("GIVE_ROSE", """{"id":3,"rose":2}"""),
            msg("GIVE_ROSE", """{"id":3,"rose":0}"""), msg("GIVE_STICK", """{"id":3,"stick":1}"""),
            msg("GIVE_STICK", """{"id":3,"stick":0}"""), msg("GIVE_COIN", """{"id":3,"coin":1}""")), amy)

        // Awards from another member apply to the named uid's seat: uid 4 to the second student
        // seat and uid 5 to the third. Only the coin plays a sound.
        say("2", 101, "GIVE_ROSE", """{"id":4,"rose":2}""")
        say("2", 101, "GIVE_STICK", """{"id":5,"stick":1}""")
        say("2", 101, "GIVE_COIN", """{"id":4,"coin":1}""")
        assertTrue(listOf(R.id.rose2, R.id.stick3, R.id.stars3, R.id.coin2).all { lesson.shown(it) })
        assertEquals(2, sounds.size)
    }

    @Test
    fun muteIconsToggleStreamsAndTheNamedMemberAppliesABroadcastMute() {
        peer(3, 101)
        val amy = member("3", "school-class-101")
        member("2", "school-class-101")
        val lesson = enter("teacher@school.example", "Math 1")
        val engine = lesson.rtcEngine()
        val own = lesson.seat(R.id.teacherVideo)
        val amySeat = lesson.seat(R.id.student1Video)
        fun micShown(seat: FrameLayout) = seat.findViewById<View>(R.id.mic).visibility == VISIBLE &&
                seat.findViewById<View>(R.id.mute).visibility == GONE

        // The teacher's own mic icon mutes local audio and swaps to the mute icon; the mute icon
        // undoes it.
        own.findViewById<View>(R.id.mic).performClick()
        assertTrue(engine.isLocalAudioMuted)
        assertFalse(micShown(own))
        own.findViewById<View>(R.id.mute).performClick()
        assertFalse(engine.isLocalAudioMuted)
        assertTrue(micShown(own))
        // The mic on a student's seat mutes only that remote stream, not local audio.
        amySeat.findViewById<View>(R.id.mic).performClick()
        assertTrue(engine.isRemoteAudioMuted(3))
        assertFalse(engine.isLocalAudioMuted || micShown(amySeat))
        // Every toggle is broadcast with the target uid and mute 1 or 0.
        assertEquals(listOf("""{"id":1,"mute":1}""", """{"id":1,"mute":0}""", """{"id":3,"mute":1}""")
            .map { msg("teachertogglemic", it) }, amy)

        // A broadcast naming uid 1 is applied to this teacher's own microphone. One naming uid 3
        // is applied to that remote stream and its icons.
        say("2", 101, "teachertogglemic", """{"id":1,"mute":1}""")
        assertTrue(engine.isLocalAudioMuted)
        assertFalse(micShown(own))
        say("2", 101, "teachertogglemic", """{"id":3,"mute":0}""")
        assertFalse(engine.isRemoteAudioMuted(3))
        assertTrue(micShown(amySeat))
    }

    @Test
    fun teachingAreaShowsSharedScreenBoardShapesAndRichText() {
        // Member "1" sends the teacher's commands, while peers 1 and 2 sit in the video channel.
        member("1", "school-class-102")
        peer(1, 102)
        peer(2, 102)
        val lesson = enter("amy@school.example", "English Reading")
        fun tell(type: String, payload: String) = say("1", 102, type, payload)
        val screen = lesson.seat(R.id.screenVideo)

        // The class screen names uid 9001 as the screen share. A peer joining with that uid shows
        // the teaching area with its video.
        assertEquals(9001, lesson.currentClassScreen.screenId)
        val sharer = peer(9001, 102)
        assertTrue(lesson.shown(R.id.teachingView) && lesson.shown(R.id.screenVideo))
        assertTrue(screen.childCount > 0)
        // A share-off command removes the screen video at once, but the area hides only after the
        // sharer has left and a second has passed.
        tell("TEACHER_SHARE_SCREEN", """{"share":false,"screenId":9001}""")
        assertEquals(0, screen.childCount)
        sharer.leaveChannel()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(lesson.shown(R.id.teachingView) || lesson.shown(R.id.screenVideo))
        // Another peer joining does not bring the area back. A share-on command does, after a
        // second.
        peer(4, 102)
        assertFalse(lesson.shown(R.id.teachingView))
        tell("TEACHER_SHARE_SCREEN", """{"share":true,"screenId":9001}""")
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(lesson.shown(R.id.teachingView) && lesson.shown(R.id.screenVideo))

        // Turning the board on shows the white board in place of the screen video.
        tell("teachertoggleboard", """{"board":true}""")
        assertTrue(lesson.shown(R.id.whiteBoard))
        assertFalse(lesson.shown(R.id.screenVideo))
        val board = lesson.findViewById<View>(R.id.whiteBoard)
        // An exact 200 by 200 measure and layout give the board a size to paint into.
        board.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        board.layout(0, 0, 200, 200)
        // What a draw of the board paints, counted per kind: paths, circles, arcs, texts, rects.
        fun snap() = shadowOf(Canvas().also { board.draw(it) }).run {
            listOf(pathPaintHistoryCount, circlePaintHistoryCount, arcPaintHistoryCount, textHistoryCount, rectPaintHistoryCount)
        }
        // One step of a shape: type 0 starts it, 1 moves it and 2 ends it. All steps of one shape
        // share its UUID.
        fun step(uuid: String, type: Int, x: Double, y: Double, shape: String = "", options: String = "{}") =
            """{"x":$x,"y":$y,"type":$type,"UUID":"$uuid","selectedShape":"$shape","selectedShapeOptions":$options,"text":"Hi"}"""
        fun draw(vararg steps: String) = tell("teacherboarddata", """{"type":0,"data":[${steps.joinToString(",")}]}""")

        // shots[0] is the empty board, and shots[i+1] is the board after the i-th shape.
        val shots = mutableListOf(snap())
        listOf("FreeHandShape", "CircleShape", "LineShape", "RectangleShape", "SmileyShape", "StarShape", "TextShape")
            .forEachIndexed { index, shape ->
                val left = 0.1 + index * 0.1
                // Each shape gets a start, a move and an end at its own x, and must change what
                // the board paints.
                draw(step("s$index", 0, left, 0.2, shape), step("s$index", 1, left + 0.05, 0.3 + index * 0.08), step("s$index", 2, left, 0.2))
                shots.add(snap())
                assertNotEquals(shape, shots[index], shots[index + 1])
            }
        // A shape the board does not know is left out from its start to its stop, and undo or redo of it change nothing.
        draw(step("u", 0, 0.5, 0.5, "Hexagon"), step("u", 1, 0.9, 0.9), step("never", 1, 0.9, 0.1), step("u", 2, 0.9, 0.9))
        // On a UUID, type 2 undoes the shape and type 3 redoes it.
        tell("teacherboarddata", """{"type":2,"UUID":"u"}""")
        tell("teacherboarddata", """{"type":3,"UUID":"u"}""")
        // shots[7] is the board after all seven known shapes.
        assertEquals(shots[7], snap())
        // Undoing the text shape s6 returns to shots[6], and redoing it returns to shots[7].
        tell("teacherboarddata", """{"type":2,"UUID":"s6"}""")
        assertEquals(shots[6], snap())
        tell("teacherboarddata", """{"type":3,"UUID":"s6"}""")
        assertEquals(shots[7], snap())
        // Strokes given in rgba show in that colour, the default opaque black as a teacher's blue.
        val blue = """{"strokeStyle":"rgba(0,0,255,1)"}"""
        draw(step("blue", 0, 0.3, 0.3, "RectangleShape", blue), step("blue", 1, 0.5, 0.5), step("blue", 2, 0.5, 0.5))
        val strokes = shadowOf(Canvas().also { board.draw(it) })
        assertEquals(setOf(Color.BLACK, Color.BLUE), (0 until strokes.pathPaintHistoryCount).map { strokes.getDrawnPathPaint(it).color }.toSet())
        // Type 1 clears the board back to the empty snapshot.
        tell("teacherboarddata", """{"type":1}""")
        assertEquals(shots[0], snap())
        // With the board off and nothing shared, the whole teaching area hides.
        tell("teachertoggleboard", """{"board":false}""")
        assertFalse(lesson.shown(R.id.teachingView))

        // The rich text toggle plus its data show the web view instead of the white board.
        tell("TEACHER_RICH_TEXT_BOARD_TOGGLE", """{"boardRichText":true}""")
        tell("TEACHER_RICH_TEXT_BOARD_DATA", """{"data":"<p>Read page 5</p>"}""")
        assertTrue(lesson.shown(R.id.teachingView) && lesson.shown(R.id.webView))
        assertFalse(lesson.shown(R.id.whiteBoard))
        // The HTML is loaded exactly as it was sent.
        assertEquals("<p>Read page 5</p>", shadowOf(lesson.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        tell("TEACHER_RICH_TEXT_BOARD_TOGGLE", """{"boardRichText":false}""")
        assertFalse(lesson.shown(R.id.teachingView))
    }
}
