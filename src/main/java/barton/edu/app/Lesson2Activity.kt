/*
 * Runs a live class: it reads the user and lesson from the launching intent, gives video slots and
 * award widgets to the teacher, the TA and up to eight students, configures the RTC engine, joins
 * a channel named after the lesson id, and opens a chat room with the same name. Engine callbacks
 * such as join, user joined, user offline and volume reports arrive off the UI thread and are
 * passed through runOnUiThread into maps keyed by uid. updateVideos then matches renderer
 * SurfaceViews to slot FrameLayouts. Teacher or TA actions (rose, stick, coin, mute) are applied
 * on this device and sent as JSON ChatData through ChatService, and chat text is also posted over
 * HTTP. The teaching area shows one of whiteboard, HTML text or shared screen at a time. Teardown
 * leaves the channel, closes the chat room and destroys the engine.
 */
package barton.edu.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.audio.IndicatorView
import barton.edu.app.chat.ChatAdapter
import barton.edu.app.chat.ChatData
import barton.edu.app.chat.ChatService
import barton.edu.app.lesson.coursefiles.CourseFileHolder
import barton.edu.app.lesson.coursefiles.DownloadFile
import barton.edu.app.lesson.coursefiles.IconTreeItem
import barton.edu.app.model.ChatInnerMessage
import barton.edu.app.model.ChatMessage
import barton.edu.app.model.ChatMessagePost
import barton.edu.app.model.ClassScreenModel
import barton.edu.app.model.CoinModel
import barton.edu.app.model.CourseFileModel
import barton.edu.app.model.CourseFileUploadModel
import barton.edu.app.model.Lesson
import barton.edu.app.model.Mute
import barton.edu.app.model.RoseModal
import barton.edu.app.model.ShareScreen
import barton.edu.app.model.ShowingBoardData
import barton.edu.app.model.StickModel
import barton.edu.app.model.TextModal
import barton.edu.app.model.User
import barton.edu.app.model.VideoHolder
import barton.edu.app.model.whiteboard.WhiteboardView
import barton.edu.app.view.CoinView

import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

import io.agora.openlive.model.AGEventHandler
import io.agora.openlive.model.ConstantApp
import io.agora.openlive.ui.BaseActivity
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Registers itself with the worker's event dispatcher in load and unregisters in unLoad, so the
 * AGEventHandler callbacks below only fire while the activity is loaded.
 */
class Lesson2Activity
    : BaseActivity(), AGEventHandler {

    // Number on the chat badge. increaseChatCounter adds one on the UI thread, and opening the
    // chat panel sets it back to zero.
    private var chatCounter: Int = 0
    // Set in load to "school-class-" plus the lesson id, before joinChannel and installChatService
    // use it. The same name serves as the RTC channel and the chat room, so it is null until load
    // runs.
    private var roomName: String? = null
    // whiteboardView, teachingView, webview and screenView are looked up on first use and then
    // cached; the show and hide methods below keep at most one of the three content views visible.
    private var whiteboardView: WhiteboardView? = null
    private var teachingView: View? = null
    protected lateinit var messageRecyclerView: RecyclerView
    internal lateinit var chatAdapter: ChatAdapter
    private lateinit var chatCounterTextView: TextView
    lateinit var mainView: View
    // Filled from the intent in initData. Nearly every later method dereferences lesson and user
    // with !!, so both must be present once load has run.
    var lesson: Lesson? = null
    var user: User? = null
    private var webview: WebView? = null
    // Set to this in onCreate. Listeners, dialogs and tree nodes take it as their context.
    internal lateinit var activity: Lesson2Activity
    private var screenView: FrameLayout? = null
    // refreshFileTrees replaces this container's children with a new tree view, so it must be
    // non-null whenever that method runs.
    var containerView: ViewGroup? = null
    var progress: View? = null

    // True for the teacher, the TA, or any user listed in the lesson's students. It returns false
    // if user or lesson is null or the user is not on the roster, for example a user whose id
    // matches nobody in the lesson. The result picks the client role in load, decides whether
    // onJoinChannelSuccess creates a local view, and decides whether doLeaveChannel stops the
    // preview.
    private fun isBroadcaster(): Boolean {
        if (this.user != null && lesson != null) {
            if (user!!.id == lesson!!.teacher!!.id) {
                return true
            }
            if (user!!.id == lesson!!.ta!!.id) {
                return true
            }
            for (user in lesson!!.students!!) {
                if (user.id == this.user!!.id) {
                    return true
                }
            }
        }
        return false
    }

    // Sets up the chat list with an empty adapter, starts an asynchronous fetch of this lesson's
    // message history, and binds the send button. The request sends the lesson id in an idclass
    // header and the user's token as a Bearer header.
    protected fun loadChatRecords(view: View) {
        messageRecyclerView = view.findViewById(R.id.chat_recycler_view)
        val layoutManager = LinearLayoutManager(this)
        messageRecyclerView.layoutManager = layoutManager
        // With reverseLayout, adapter position 0 is drawn at the bottom and later positions stack
        // upward.
        layoutManager.reverseLayout = true
        val messageInfos = ArrayList<ChatMessage>()
        val currentUserName = user!!.displayName!!
        chatAdapter = ChatAdapter(currentUserName, messageInfos, this)
        messageRecyclerView.adapter = chatAdapter

        val client = AsyncHttpClient()
        client.addHeader("idclass", lesson!!.id.toString())
        client.addHeader("Authorization", "Bearer " + user!!.auth!!)
        client.get(this, "https://school.example/api/classmessages",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                        // Gson needs a complete generic Type for a list of ChatMessage, and it is
                        // taken from ChatRecordListType's type property.
                        val type = ChatRecordListType().type
                        val messages = Gson().fromJson<ArrayList<ChatMessage>>(responseString, type)
                        chatAdapter.updateMessage(messages)
                    }

                    // A failed fetch is ignored, so the list stays as it was and the user sees no
                    // error.
                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?,
                                           throwable: Throwable) {
                    }
                })
        val chatMessageEditText = view.findViewById<EditText>(R.id.chat_input_msg)
        val sendButton = view.findViewById<View>(R.id.chat_send_msg)
        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val content =
                        chatMessageEditText.text.toString()
                // Blank input is not sent. The field is cleared only after sendMessage returns.
                if (!TextUtils.isEmpty(content)) {
                    sendMessage(content)
                    chatMessageEditText.setText("")
                }
            }
        })
    }

    // Delivers one text message in three ways. It broadcasts it to the chat room for live clients,
    // posts it with the lesson and user ids to the class messages endpoint, and appends it to this
    // device's adapter. createdAt is the current time in epoch milliseconds.
    internal fun sendMessage(content: String) {
        val who =
                user!!.displayName
        val createdAt =
                System.currentTimeMillis()
        val contentMessage =
                ChatInnerMessage("text", content)

        val message = ChatMessage(who, createdAt, contentMessage)

        // The "chat" tag separates text messages from the GIVE_ROSE, GIVE_STICK, GIVE_COIN and
        // teachertogglemic messages sent on the same room.
        val chatData =
                ChatData("chat", message)
        val data = Gson().toJson(chatData)
        ChatService.getInstance().sendMessage(roomName, data)

        val classMessagePost = ChatMessagePost(message,
                lesson!!.id, user!!.id)

        val client = AsyncHttpClient()
        client.addHeader("Authorization", "Bearer " + user!!.auth!!)
        val payload = Gson().toJson(classMessagePost)
        val entity = StringEntity(payload, "utf-8")
        client.post(this,
                "https://school.example/api/classmessages", entity,
                "application/json", SendMessageResponseHandler())

        // The local list is updated as soon as both sends have been started. The outcome of the
        // HTTP post, handled by SendMessageResponseHandler, does not decide whether the message
        // appears here.
        chatAdapter.add(message)
    }

    // Called on the engine's thread, so all work is posted to the UI thread. A uid that already
    // has a surface is ignored, which keeps a repeated callback from creating a second renderer.
    // For broadcasters, the local renderer is stored under its uid and updateVideos places it in
    // that uid's slot.
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            if (mUidsVideoList.containsKey(uid)) {
                // The mask prints the uid as an unsigned 32-bit value, so a uid of -1 is logged as
                // 4294967295.
                Log.d(TAG, "already added to UI, ignore it " + (uid.toLong() and 0xFFFFFFFFL) + " " + mUidsVideoList[uid])
                return@runOnUiThread
            }
            val broadcaster = isBroadcaster()
            Log.d(TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed + " " + broadcaster)
            // Audience members do not publish, so they get no local view and take no seat.
            if (!broadcaster) {
                return@runOnUiThread
            }

            val config = worker().getEngineConfig()
            // Stores the uid the engine confirmed. doRenderRemoteUi compares against this value to
            // choose local or remote video setup.
            config.mUid = uid
            val view = RtcEngine.CreateRendererView(applicationContext)
            rtcEngine().setupLocalVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            mUidsVideoList[uid] = view
            updateVideos()
        }
    }

    // Unlike isBroadcaster, this dereferences user, lesson, teacher and ta directly, so all of
    // them must be present. It gates the award actions and decides which overlays updateVideoItem
    // installs.
    private fun isTAOrTeacher(): Boolean = user!!.id == lesson!!.teacher!!.id || user!!.id == lesson!!.ta!!.id

    // Matches surfaces to slots in three passes. The first refreshes every uid that already owns a
    // holder and queues the rest in uidsVideoListLeft. The second gives each queued uid a free
    // student slot and moves that slot's widget ids to it. The third empties the FrameLayout of
    // any holder whose uid has no surface. Example: the roster has students 7 and 8, only 8 has
    // joined, and a uid 99 joins. Uid 99 takes student 7's slot, and its name, rose, stick, coin
    // and star ids are re-keyed from 7 to 99.
    fun updateVideos() {
        /** update existing..  */
        uidsVideoListLeft.clear()
        for ((uid, surfaceView) in mUidsVideoList) {
            val videoHolder = mUidsVideoHolderList[uid]
            if (videoHolder != null) {
                updateVideoItem(videoHolder, surfaceView, uid)
            } else {
                uidsVideoListLeft[uid] = surfaceView
            }
        }
        // A leftover surface that finds no free student slot is not attached anywhere and is tried
        // again on the next call.
        for ((key, value) in uidsVideoListLeft) {
            var found: VideoHolder? = null
            var uid: Int? = null
            for ((holderUid, holder) in mUidsVideoHolderList) {
                // -1 marks a slot that no video has claimed yet. setGadgets creates every slot
                // this way, and doRemoveRemoteUi resets a slot to it. Only student seats (those
                // with a name entry) are handed out; teacher and TA seats wait for their owners.
                if (holder.usedIdBy == -1 && mUidsNameList.containsKey(holderUid)) {
                    uid = holderUid
                    found = holder
                    break
                }
            }
            if (null != found && null != uid) {
                // The slot moves from its placeholder uid to the new uid. Name, rose, stick, coin
                // and star view ids move with it, so later awards to the new uid find that slot's
                // widgets. The placeholder uid has every entry, as setGadgets provides for the
                // students within the first eight.
                mUidsVideoHolderList.remove(uid)
                mUidsNameList[key] = mUidsNameList[uid]!!
                // The label shows the new uid's roster name. If the uid is not on the roster, the
                // label keeps the name it already had.
                val students = lesson!!.students!!.filter { it.id == key }
                if (students.size > 0) {
                    mainView.findViewById<TextView>(mUidsNameList[key]!!).text = students[0].displayName
                }
                mUidsNameList.remove(uid)
                mUidRoses[key] = mUidRoses[uid]!!
                mUidRoses.remove(uid)
                mUidSticks[key] = mUidSticks[uid]!!
                mUidSticks.remove(uid)
                mUidCoins[key] = mUidCoins[uid]!!
                mUidCoins.remove(uid)
                mUidStars[key] = mUidStars[uid]!!
                mUidStars.remove(uid)
                // The volume bar entry moves only if the placeholder uid had one. A bar that was
                // never created stays absent.
                if (mUidVolumeMaps.size > 0) {
                    if (mUidVolumeMaps[uid] != null) {
                        mUidVolumeMaps[key] = mUidVolumeMaps[uid]!!
                        mUidVolumeMaps.remove(uid)
                    }
                }
                mUidsVideoHolderList[key] = found
                updateVideoItem(found, value, key)
            }
        }
        // The slot's tag holds the uid that updateVideoItem last gave it. Removing the volume bar
        // by that tag and clearing all children leaves the slot empty, so updateVideoItem rebuilds
        // the surface and overlays when a new owner arrives.
        for (uid in mUidsVideoHolderList.keys) {
            if (!mUidsVideoList.keys.contains(uid)) {
                val holder = mUidsVideoHolderList[uid]!!
                val view = mainView.findViewById<FrameLayout>(holder.id)
                if (view != null) {
                    val keyToRemove = view.tag
                    mUidVolumeMaps.remove(keyToRemove)
                    view.removeAllViews()
                }
            }
        }
    }

    // Marks the slot as owned only when a surface is supplied, re-keys the holder under uid, and
    // tags the FrameLayout with uid for the cleanup pass in updateVideos. Children are added only
    // when the slot is empty, so repeated calls for a filled slot change only ownership, key and
    // tag, and overlays are not stacked twice.
    private fun updateVideoItem(holder: VideoHolder, surfaceView: SurfaceView?, uid: Int) {
        val view = mainView.findViewById<FrameLayout>(holder.id)
        if (view != null) {
            if (surfaceView != null) {
                holder.usedIdBy = uid
            }
            mUidsVideoHolderList[uid] = holder
            view.tag = uid
            if (view.childCount == 0) {
                view.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                //Volume bar
                val volumeView = IndicatorView(this@Lesson2Activity)
                volumeView.setBackgroundColor(Color.TRANSPARENT)
                volumeView.tag = uid
                mUidVolumeMaps[uid] = volumeView
                // The bar has a fixed width taken from the volume_width dimension and spans the
                // full height. Because it is added after the surface, it is drawn on top of it
                // inside the FrameLayout.
                val volumeWidth = resources.getDimension(R.dimen.volume_width).toInt()
                view.addView(volumeView, volumeWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                //Teacher, TA and own audio...
                if (isTAOrTeacher()) {
                    installMuteAndMic(view, uid)
                    if (uid != lesson!!.teacher!!.id && uid != lesson!!.ta!!.id) {
                        installRoseAndStick(view, uid)
                    }
                } else {
                    if (user!!.id == uid) {
                        installMuteAndMic(view, uid)
                    }
                }
            }
        }
    }

    // The overlay is inflated without a parent, so addView provides its layout params. The lookups
    // search only this slot's subtree, so the rose, stick and coin ids that repeat in every
    // inflated overlay each resolve to this slot's buttons.
    private fun installRoseAndStick(view: FrameLayout, uid: Int) {
        val roseStickView = layoutInflater.inflate(R.layout.layout_rose_stick, null)

        view.addView(roseStickView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        view.findViewById<View>(R.id.rose).setOnClickListener { giveRose(uid) }
        view.findViewById<View>(R.id.stick).setOnClickListener { giveStick(uid) }
        view.findViewById<View>(R.id.coin).setOnClickListener { giveCoin(uid) }
    }

    // A uid cannot hold a rose and a stick at once, so a nonzero rose shows a toast and nothing
    // else happens. Otherwise the stick toggles between 0 and 1, is stored, applied on this
    // device, and broadcast as GIVE_STICK. Example: no stick yet (null is read as 0) becomes 1,
    // and the next tap makes it 0.
    private fun giveStick(uid: Int) {
        if (!isTAOrTeacher()) {
            return
        }
        val rose = roseValuesMap[uid]
        if (rose != null && rose != 0) {
            Toast.makeText(activity, R.string.only_one, Toast.LENGTH_LONG).show()
        } else {
            val currentStick = stickValuesMap[uid]
            val nextStick = nextStateForStick(currentStick ?: 0)
            stickValuesMap[uid] = nextStick
            val stickModel = StickModel(uid, nextStick)
            val chatData = ChatData("GIVE_STICK", stickModel)
            val data = Gson().toJson(chatData)
            applyStick(stickModel)
            ChatService.getInstance().sendMessage(roomName, data)
        }
    }

    // Blocked while the uid has a nonzero stick. Otherwise the rose cycles 0, 1, 2, 0 through
    // nextState, is stored, drawn on this device, and broadcast as GIVE_ROSE.
    private fun giveRose(uid: Int) {
        if (!isTAOrTeacher()) {
            return
        }
        val stick = stickValuesMap[uid]
        if (stick != null && stick != 0) {
            Toast.makeText(activity, R.string.only_one, Toast.LENGTH_LONG).show()
        } else {
            val currentRose = roseValuesMap[uid]
            val nextRose = nextState(currentRose ?: 0)
            roseValuesMap[uid] = nextRose
            val roseModel = RoseModal(uid, nextRose)
            val chatData = ChatData("GIVE_ROSE", roseModel)
            val data = Gson().toJson(chatData)
            applyRose(roseModel)
            ChatService.getInstance().sendMessage(roomName, data)
        }
    }

    // Only a nonzero stick blocks a coin; a rose does not. Each tap sends a CoinModel with value 1
    // and replays the animation, and no coin total is kept in this method.
    private fun giveCoin(uid: Int) {
        if (!isTAOrTeacher()) {
            return
        }
        val stick = stickValuesMap[uid]
        if (stick != null && stick != 0) {
            Toast.makeText(activity, R.string.only_one, Toast.LENGTH_LONG).show()
        } else {
            val coinModel = CoinModel(uid, 1)
            val chatData = ChatData("GIVE_COIN", coinModel)
            val data = Gson().toJson(chatData)
            applyCoin(coinModel)
            ChatService.getInstance().sendMessage(roomName, data)
        }
    }

    // One listener serves both buttons. The tapped button hides and the other one shows, so the
    // pair acts as a toggle. Tapping mic sets muteField to 1 (mute) and tapping mute sets it to 0.
    // The user's own uid changes the outgoing local stream, while any other uid changes only this
    // device's playback of that user. The new state is then broadcast as teachertogglemic so other
    // clients can update.
    private fun installMuteAndMic(view: FrameLayout, uid: Int) {
        val muteAndMicView = layoutInflater.inflate(R.layout.layout_mute_mic, null)
        view.addView(muteAndMicView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val micButtonListener = View.OnClickListener { btn ->
            btn.visibility = View.GONE
            var muteField = 0
            if (btn.id == R.id.mic) {
                val mute = view.findViewById<View>(R.id.mute)
                mute.visibility = View.VISIBLE
                muteField = 1
            } else {
                val mic = view.findViewById<View>(R.id.mic)
                mic.visibility = View.VISIBLE
            }
            if (user!!.id == uid) {
                rtcEngine().muteLocalAudioStream(muteField == 1)
            } else {
                rtcEngine().muteRemoteAudioStream(uid, muteField == 1)
            }
            val muteInfo = Mute(uid, muteField)
            val chatData = ChatData("teachertogglemic", muteInfo)
            val data = Gson().toJson(chatData)
            ChatService.getInstance().sendMessage(roomName, data)
        }
        view.findViewById<View>(R.id.mic).setOnClickListener(micButtonListener)
        view.findViewById<View>(R.id.mute).setOnClickListener(micButtonListener)
    }

    // Changes only which icon is visible and does not touch the engine. It needs a holder for uid
    // and that slot's FrameLayout to exist. Missing icons are allowed, because a viewer may not
    // have a mute and mic overlay on that slot.
    fun muteUI(uid: Int, mute: Boolean) {
        val videoHolder = mUidsVideoHolderList[uid]!!
        val view = mainView.findViewById<FrameLayout>(videoHolder.id)
        val muteImage = view.findViewById<View>(R.id.mute)
        val micImage = view.findViewById<View>(R.id.mic)
        if (mute) {
            if (muteImage != null) {
                muteImage.visibility = View.VISIBLE
            }
            if (micImage != null) {
                micImage.visibility = View.GONE
            }
        } else {
            if (muteImage != null) {
                muteImage.visibility = View.GONE
            }
            if (micImage != null) {
                micImage.visibility = View.VISIBLE
            }
        }
    }

    // The slot is freed by resetting usedIdBy to -1 instead of deleting it, so the next joiner can
    // claim it in updateVideos. A uid without a slot (e.g. a stopped share screen) has none to free.
    private fun doRemoveRemoteUi(uid: Int) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            // With the surface gone, the third pass of updateVideos clears the slot's children,
            // including its volume bar and overlays.
            mUidsVideoList.remove(uid)// SurfaceView
            mUidsVideoHolderList[uid]?.usedIdBy = -1
            updateVideos()//update views..
        }
    }

    // Creates a renderer for a joined uid and stores it before updateVideos places it. If a shared
    // screen is active, the screen area is shown first and a holder on the screenVideo frame is
    // registered under the screen's id. A uid equal to that id is then placed in the screen frame
    // during the first pass of updateVideos, instead of a seat.
    private fun doRenderRemoteUi(uid: Int) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            if (activity.currentClassScreen != null) {
                val newScreenId = activity.currentClassScreen.screenId!!
                // currentClassScreen keeps its default screenId of -1 until initShareScreen's
                // response arrives, so joins handled before that are not sent to the screen frame.
                if (newScreenId != -1) {
                    showScreenView()
                    mUidsVideoHolderList[newScreenId] = VideoHolder(R.id.screenVideo, newScreenId)
                }
            }
            val renderView = RtcEngine.CreateRendererView(applicationContext)
            // Puts this surface above the window's other content so the video stays visible over
            // the slot layout.
            renderView.setZOrderOnTop(true)
            renderView.setZOrderMediaOverlay(true)
            mUidsVideoList[uid] = renderView
            // The uid stored in the engine config gets the local canvas, and every other uid gets
            // a remote canvas.
            if (config().mUid == uid) {
                rtcEngine().setupLocalVideo(VideoCanvas(renderView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            } else {
                rtcEngine().setupRemoteVideo(VideoCanvas(renderView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            }
            updateVideos()//update views..
        }
    }

    // Rendering is set up when onUserJoined fires, so this callback does nothing.
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}

    override fun onUserOffline(uid: Int, reason: Int) {
        doRemoveRemoteUi(uid)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        doRenderRemoteUi(uid)
    }

    // Every bar is zeroed first, so users absent from this report show silence. In the report, uid
    // 0 stands for the local user and is mapped to the user's own id. The report arrives on the
    // engine's thread; the bars are looked up and updated on the UI thread.
    override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
        runOnUiThread {
            for (volume in mUidVolumeMaps.values) {
                volume.setHeight(0)
            }
            for (speaker in speakers!!) {
                val uid = if (speaker.uid == 0) user!!.id else speaker.uid
                val volumeValue = speaker.volume
                val view = mUidVolumeMaps[uid]
                if (view != null) {
                    // Already on the UI thread here, so runOnUiThread runs the task at once. Each
                    // bar is set right after the zeroing loop has finished.
                    runOnUiThread(IndicatorHeightTask(view, volumeValue))
                }
            }
        }
    }

    // Binds the four menu buttons. Each listener is given this activity and calls back into it.
    private fun setupButtons() {
        setupCommunications()
        setupActions()
        setupRatings()
        setupCourseFiles()
    }

    private fun setupCourseFiles() {
        mainView.findViewById<View>(R.id.doFiles).setOnClickListener(CourseFilesClickListener(this))
    }

    // Builds the course file tree from courseFileList, with one node per uploader and one child
    // per file, then swaps it into containerView on the UI thread. Teacher and TA viewers see
    // every group. Any other viewer sees only their own uploads and those by the teacher or TA.
    // Example: student 5 sees groups from student 5 and the teacher, but not from student 6.
    internal fun refreshFileTrees() {
        val root = TreeNode.root()
        for (courseFileModel in courseFileList) {
            val show = isTAOrTeacher() || user!!.id == courseFileModel.userId || courseFileModel.userId == lesson!!.teacher!!.id || courseFileModel.userId == lesson!!.ta!!.id
            if (!show) {
                continue
            }
            val fileModels = courseFileModel.fileModels!!
            val node = TreeNode(IconTreeItem("+", courseFileModel.userName)).setViewHolder(CourseFileHolder(activity))
            node.setClickListener(CourseFileNodeClickListener)
            for (file in fileModels) {
                addChildNodeFile(node, file.fileName, file.fileUrl)
            }
            root.addChild(node)
        }
        //Run on UI thread..
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                containerView!!.removeAllViews()
                val treeView = AndroidTreeView(activity, root)
                containerView!!.addView(treeView.view)
            }
        })
    }

    // Adds one file leaf. Long-pressing it starts a DownloadFile for the item's stored name and
    // url.
    private fun addChildNodeFile(parent: TreeNode, filenameInput: String?, urlInput: String?) {
        val item = IconTreeItem("      ", filenameInput)
        item.url = urlInput
        val node = TreeNode(item).setViewHolder(CourseFileHolder(activity))
        node.setLongClickListener(object : TreeNode.TreeNodeLongClickListener {
            override fun onLongClick(node: TreeNode?, value: Any?): Boolean {
                val file = value as IconTreeItem
                val url = file.url
                val filename = file.text
                DownloadFile(activity, filename, url).download()
                return false
            }

        })
        parent.addChild(node)
    }

    private fun setupRatings() {
        mainView.findViewById<View>(R.id.doRatings).setOnClickListener(RatingsClickListener(this))
    }

    private fun setupActions() {
        mainView.findViewById<View>(R.id.doActions).setOnClickListener(ActionsMenuClickListener(this))
    }

    // Opens the password change dialog. The window decor is made transparent so only the inflated
    // layout's own background shows. The three error labels start empty, the close button
    // dismisses the dialog, and ResetPasswordClickListener gets the progress loader and error
    // labels to report on submit.
    internal fun doResetPassword() {
        val dialogBuilder = AlertDialog.Builder(activity)
        val resetPasswordLayout = layoutInflater.inflate(R.layout.layout_reset_password, null)
        dialogBuilder.setView(resetPasswordLayout)
        val dialog = dialogBuilder.create()
        val window = dialog.window
        var decorView: View? = null
        if (window != null) {
            decorView = window.decorView
        }
        decorView?.setBackgroundResource(android.R.color.transparent)
        resetPasswordLayout.findViewById<View>(R.id.close).setOnClickListener(DismissDialogClickListener(dialog))

        val oldError = resetPasswordLayout.findViewById<TextView>(R.id.oldError)
        val newError = resetPasswordLayout.findViewById<TextView>(R.id.newError)
        val confirmError = resetPasswordLayout.findViewById<TextView>(R.id.confirmError)
        oldError.text = ""
        newError.text = ""
        confirmError.text = ""

        val progress = resetPasswordLayout.findViewById<View>(R.id.progress_loader)
        val submitListener = ResetPasswordClickListener(this, progress, resetPasswordLayout, oldError, newError, confirmError)
        resetPasswordLayout.findViewById<View>(R.id.submit).setOnClickListener(submitListener)
        dialog.show()
    }

    private fun setupCommunications() {
        mainView.findViewById<View>(R.id.doCommunications).setOnClickListener(CommunicationsMenuListener(this))
    }

    // BaseActivity hook; all setup happens in load.
    override fun initUIandEvent() {
        load()
    }

    // Order matters. initData must run first because every later step dereferences user and
    // lesson. setGadgets creates the slots that join callbacks look for. The event handler is
    // added before joinChannel so no callback is missed. roomName and config().mUid are set before
    // joinChannel and installChatService read them.
    private fun load() {
        initData()
        setTaName()
        setTeacherName()
        setGadgets()
        setupButtons()
        setupChat()
        rtcEngine().enableWebSdkInteroperability(true)//Interoperability with the Web SDK
        rtcEngine().enableAudioVolumeIndication(250, 10)//Audio volume indication interval time adjusted to 250ms
        event().addEventHandler(this)
        roomName = "school-class-" + lesson!!.id
        // Roster students join as broadcasters like the teacher and TA. Anyone else joins as
        // audience.
        val cRole = if (isBroadcaster()) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE
        config().mUid = user!!.id
        doConfigEngine(cRole)
        worker().joinChannel(roomName, config().mUid)
        installChatService()
        initShareScreen()
    }

    // Fetches the class's current shared-screen state asynchronously. On success it replaces
    // currentClassScreen, which doRenderRemoteUi reads. On failure the default, with screenId -1,
    // stays in place.
    private fun initShareScreen() {
        val client = AsyncHttpClient()
        client.addHeader("idclass", lesson!!.id.toString())
        client.addHeader("Authorization", "Bearer " + user!!.auth!!)
        client.get(this, "https://school.example/api/classscreen",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                        currentClassScreen = Gson().fromJson<ClassScreenModel>(responseString, ClassScreenModel::class.java)
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?,
                                           throwable: Throwable) {
                    }
                })
    }

    // Tapping the chat button toggles the panel, and opening it clears the unread count.
    // chatCounterTextView is assigned here, after the history fetch starts, and must be set before
    // any counter update runs.
    private fun setupChat() {
        val chatButton = mainView.findViewById<View>(R.id.chatButton)
        chatButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val widget = mainView.findViewById<View>(R.id.chatView)
                if (widget.visibility == View.GONE) {
                    widget.visibility = View.VISIBLE
                    resetChatCounter()
                } else {
                    widget.visibility = View.GONE
                }
            }
        })
        loadChatRecords(mainView)
        chatCounterTextView = mainView.findViewById(R.id.chatCounterTextView)
    }

    private fun resetChatCounter() {
        this.chatCounter = 0
        this.chatCounterTextView.text = this.chatCounter.toString()
    }

    internal fun increaseChatCounter() {
        runOnUiThread(object : Runnable {
            override fun run() {
                chatCounter += 1
                chatCounterTextView.text = chatCounter.toString()
            }
        })
    }

    // Joins the chat room named roomName, using the user id as a string for identity. Incoming
    // room messages go to ChatServiceReceiver, which is given this activity.
    private fun installChatService() {
        ChatService.getInstance().open(this, this.user!!.id.toString(), this.roomName, ChatServiceReceiver(this))
    }

    // Slot 0 goes to the teacher and slot 1 to the TA. Roster students 0 to 7 get slots 2 to 9
    // and, by the same index, a name label and rose, stick, star and coin ids. Every holder starts
    // with -1, meaning unclaimed. Labels first read "Student 1" to "Student 8", and each seated
    // student's label is overwritten with their name. Example: with 3 students, labels 4 to 8 keep
    // their defaults, and their frames get no holder and no widget ids.
    private fun setGadgets() {
        mUidsVideoHolderList[lesson!!.teacher!!.id] = VideoHolder(videoHolders[0], -1)
        mUidsVideoHolderList[lesson!!.ta!!.id] = VideoHolder(videoHolders[1], -1)
        val studentsMapViews = intArrayOf(R.id.student1, R.id.student2, R.id.student3, R.id.student4, R.id.student5, R.id.student6, R.id.student7, R.id.student8)
        for (i in studentsMapViews.indices) {
            this.mainView.findViewById<TextView>(studentsMapViews[i]).text = "Student " + (i + 1)
        }
        // The upper bound is the smaller of the roster size and 8. With 11 students the loop runs
        // i = 0..7, so students past the eighth get no seat. With no students it runs zero times.
        for (i in 0..(if (lesson!!.students!!.size <= 8) lesson!!.students!!.size else 8) - 1) {
            val student = lesson!!.students!![i]
            if (i + 2 < videoHolders.size) {
                mUidsVideoHolderList[student.id] = VideoHolder(videoHolders[i + 2], -1)
            }
            mainView.findViewById<TextView>(studentsMapViews[i]).text = student.displayName
            mUidsNameList[student.id] = studentsMapViews[i]
            mUidRoses[student.id] = roses[i]
            mUidSticks[student.id] = sticks[i]
            mUidStars[student.id] = stars[i]
            mUidCoins[student.id] = coins[i]
        }
    }

    private fun setTaName() {
        mainView.findViewById<TextView>(R.id.ta).text = lesson!!.ta!!.displayName
    }

    private fun setTeacherName() {
        mainView.findViewById<TextView>(R.id.teacher).text = lesson!!.teacher!!.displayName
    }

    // Rose state 1 plays a pulsing grow animation and queues RoseClearAnimation after 5 seconds. State 0
    // hides the rose and state 2 shows it still. Re-binding the click lets teacher or TA cycle the
    // state from the rose itself.
    fun applyRose(roseModal: RoseModal) {
        val id = roseModal.id
        // A uid with no rose id, such as the teacher, the TA, a student past the eighth, or a uid
        // never seated, is ignored.
        val roseId = mUidRoses[id]
        if (roseId != null) {
            val roseView = mainView.findViewById<View>(roseId)
            if (roseView != null) {
                if (roseModal.rose == 1) {
                    val roseAppearScaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    roseAppearScaleAnimation.interpolator = AccelerateDecelerateInterpolator()
                    roseAppearScaleAnimation.repeatCount = Animation.INFINITE
                    roseAppearScaleAnimation.duration = 1000
                    roseView.visibility = View.VISIBLE
                    roseView.startAnimation(roseAppearScaleAnimation)
                    Handler().postDelayed(RoseClearAnimation(roseView), 5000)
                } else if (roseModal.rose == 0) {
                    roseView.visibility = View.GONE
                } else if (roseModal.rose == 2) {
                    roseView.visibility = View.VISIBLE
                }
                roseView.setOnClickListener { v -> giveRose(id) }
            }
        }
    }

    // State 1 shows the stick swinging from 0 to 110 degrees about its centre and a pulsing star,
    // each repeating every second. A cleanup task for each is posted after LONG_LONG_TIME
    // milliseconds. Any other state stops both animations and hides both views. The star id is
    // read with !!, which relies on setGadgets and updateVideos always setting and moving stick
    // and star ids together.
    fun applyStick(stickModel: StickModel) {
        val id = stickModel.id
        val stickId = mUidSticks[id]
        if (stickId != null) {
            val view = mainView.findViewById<View>(stickId)
            val starView = mainView.findViewById<View>(mUidStars[id]!!)
            if (view != null) {
                if (stickModel.stick == 1) {
                    view.visibility = View.VISIBLE
                    val stickRotateAnimation = RotateAnimation(0f, 110f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    stickRotateAnimation.interpolator = AccelerateDecelerateInterpolator()
                    stickRotateAnimation.repeatCount = Animation.INFINITE
                    stickRotateAnimation.duration = 1000
                    view.startAnimation(stickRotateAnimation)
                    Handler().postDelayed(StickClearAnimation(view), LONG_LONG_TIME)

                    val starAppearScaleAnimation = ScaleAnimation(
                            0f, 1f,
                            0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    starAppearScaleAnimation.interpolator = AccelerateDecelerateInterpolator()
                    starAppearScaleAnimation.repeatCount = Animation.INFINITE
                    starAppearScaleAnimation.duration = 1000
                    starView.visibility = View.VISIBLE
                    starView.startAnimation(starAppearScaleAnimation)
                    Handler().postDelayed(StickHideView(starView), LONG_LONG_TIME)
                } else {
                    view.clearAnimation()
                    view.visibility = View.GONE
                    starView.clearAnimation()
                    starView.visibility = View.GONE
                }
                view.setOnClickListener { v -> giveStick(id) }
            }
        }
    }

    // Every call shows the coin and restarts its animation, whatever the model's value. The click
    // is rebound so a teacher or TA can give another coin by tapping the coin itself.
    fun applyCoin(model: CoinModel) {
        val id = model.id
        val coinId = mUidCoins[id]
        if (coinId != null) {
            val coinView = mainView.findViewById<CoinView>(coinId)
            if (coinView != null) {
                coinView.visibility = View.VISIBLE
                coinView.startAnimate()
                coinView.setOnClickListener { v -> giveCoin(id) }
            }
        }
    }

    // Hides the whole teaching area, not only the board, and then runs updateVideos through
    // hideTeachingView.
    fun hideWhiteBoard() {
        hideTeachingView()
    }

    // Shows the teaching area with the whiteboard as its only visible content, hiding the web view
    // and screen frame if they have been looked up. A null argument only shows the board and does
    // not change its contents.
    fun setWhiteBoard(showingBoardData: ShowingBoardData?) {
        showTeachingView()
        if (whiteboardView == null) {
            whiteboardView = mainView.findViewById(R.id.whiteBoard)
        }
        if (webview != null) {
            if (webview!!.visibility != View.GONE) {
                webview!!.visibility = View.GONE
            }
        }
        if (screenView != null) {
            if (screenView!!.visibility != View.GONE) {
                screenView!!.visibility = View.GONE
            }
        }
        if (whiteboardView!!.visibility != View.VISIBLE) {
            whiteboardView!!.visibility = View.VISIBLE
        }
        if (showingBoardData != null) {
            whiteboardView!!.apply(showingBoardData)
        }
    }

    private fun showTeachingView() {
        if (teachingView == null) {
            teachingView = mainView.findViewById(R.id.teachingView)
        }
        if (teachingView!!.visibility != View.VISIBLE) {
            teachingView!!.visibility = View.VISIBLE
        }
    }

    // The screenVideo frame is shown, and it is also the slot into which doRenderRemoteUi places
    // the sharer's surface. The whiteboard and web view are hidden.
    private fun showScreenView() {
        showTeachingView()
        if (screenView == null) {
            screenView = mainView.findViewById(R.id.screenVideo)
        }
        if (screenView!!.visibility != View.VISIBLE) {
            screenView!!.visibility = View.VISIBLE
        }
        if (whiteboardView != null) {
            if (whiteboardView!!.visibility != View.GONE) {
                whiteboardView!!.visibility = View.GONE
            }
        }
        if (webview != null) {
            if (webview!!.visibility != View.GONE) {
                webview!!.visibility = View.GONE
            }
        }
    }

    // Hides the teaching area as well as the screen frame.
    internal fun hideScreenView() {
        hideTeachingView()
        if (screenView == null) {
            screenView = mainView.findViewById(R.id.screenVideo)
        }
        if (screenView!!.visibility != View.GONE) {
            screenView!!.visibility = View.GONE
        }
    }

    // Renders an HTML string in the teaching area with the board and screen hidden. The web view
    // is set up once, on first lookup: wide viewport with overview mode to fit the page to the
    // view width, text autosizing on KitKat and later, and pinch zoom without on-screen controls.
    fun setTextModal(textModal: TextModal) {
        showTeachingView()
        if (whiteboardView != null) {
            if (whiteboardView!!.visibility != View.GONE) {
                whiteboardView!!.visibility = View.GONE
            }
        }
        if (screenView != null) {
            if (screenView!!.visibility != View.GONE) {
                screenView!!.visibility = View.GONE
            }
        }
        if (webview == null) {
            webview = mainView.findViewById(R.id.webView)
            if (webview != null) {
                webview!!.isVerticalScrollBarEnabled = false
                webview!!.isHorizontalScrollBarEnabled = false
                val webSettings = webview!!.settings
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                }
                webSettings.builtInZoomControls = true
                webSettings.displayZoomControls = false
            }
        }
        if (webview!!.visibility != View.VISIBLE) {
            webview!!.visibility = View.VISIBLE
        }
        webview!!.loadDataWithBaseURL("", textModal.data, "text/html", "UTF-8", "")
    }

    // May be called off the UI thread, so the view change is posted. A screenId of -1 hides the
    // screen, and any other value shows it.
    internal fun refreshWithShareScreenState(shareScreen: ShareScreen) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                if (shareScreen.screenId == -1) {
                    hideScreenView()
                } else {
                    showScreenView()
                }
            }
        })
    }

    // After hiding the area, updateVideos runs again so the slots are reconciled.
    fun hideTeachingView() {
        if (teachingView == null) {
            teachingView = mainView.findViewById(R.id.teachingView)
        }
        if (teachingView!!.visibility != View.GONE) {
            teachingView!!.visibility = View.GONE
        }
        updateVideos()
    }

    override fun deInitUIandEvent() {
        unLoad()
    }

    // Leaves the RTC channel, closes the chat room, unregisters from engine events, then drops the
    // stored surfaces.
    private fun unLoad() {
        doLeaveChannel()
        ChatService.getInstance().close(roomName)
        event().removeEventHandler(this)
        mUidsVideoList.clear()
    }

    // The engine is destroyed after the base class has finished its own teardown.
    override fun onDestroy() {
        super.onDestroy()
        RtcEngine.destroy()
        System.gc()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // Broadcasters also stop the local preview after leaving.
    private fun doLeaveChannel() {
        worker().leaveChannel(config().mChannel)
        if (isBroadcaster()) worker().preview(false, null, 0)
    }

    // Reads a video profile index from default preferences, with 2 as the default. An index beyond
    // the last VIDEO_DIMENSIONS entry falls back to 2. For example, a stored 7 with five entries
    // becomes 2.
    private fun doConfigEngine(cRole: Int) {
        val prefIndex = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("pref_profile_index", 2)
        val profileIndex = if (prefIndex > ConstantApp.VIDEO_DIMENSIONS.size - 1) 2 else prefIndex
        val dimension = ConstantApp.VIDEO_DIMENSIONS[profileIndex]
        worker().configEngine(cRole, dimension)
    }

    // requestWindowFeature must come before any content is set, so it runs before super.onCreate
    // and setContentView. The screen is kept on for the whole class.
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        this.activity = this
        setContentView(R.layout.activity_lesson2)
        mainView = this.findViewById( R.id.mainView)!!
        this.mainView.findViewById<TextView>(R.id.backView).setOnClickListener { finish() }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun onBack(view: View) {
        finish()
    }

    // A missing lesson extra only shows a toast here.
    private fun initData() {
        user = intent.getParcelableExtra("USER")
        lesson = intent.getParcelableExtra("lesson")
        if (lesson == null) {
            Toast.makeText(this, "Lesson is null", Toast.LENGTH_LONG).show()
        }
    }

    // Returns the provider's display name, or null if the query yields no row.
    private fun uri2filename(uri: Uri): String? {
        var ret: String? = null
        val c = contentResolver.query(uri, null, null, null, null)
        if (c != null && c.moveToFirst()) {
            val displayName = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            ret = c.getString(displayName)
        }
        // The cursor is closed whether or not a row was found.
        c?.close()
        return ret
    }


    // Handles the file picker result with request code 1000. The picked content is copied into the
    // cache directory under its display name, then uploaded as multipart with JSON metadata (user,
    // lesson, display name, file name) and the file itself. Any exception during the copy or
    // upload setup is caught and ignored, so nothing is sent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val client = AsyncHttpClient()
            client.addHeader("Authorization", "Bearer " + user!!.auth!!)
            val params = RequestParams()
            val uri = data!!.data
            val filename = uri2filename(uri!!)
            val courseFileUploadModel = CourseFileUploadModel(
                    user!!.id,
                    lesson!!.id,
                    user!!.displayName,
                    filename, "")
            params.put("json", Gson().toJson(courseFileUploadModel))
            // Only the last path component of the display name is used, so "a/b.pdf" becomes
            // "b.pdf". The canonical-path check then requires the result to resolve inside
            // cacheDir, and throws FileNotFoundException otherwise.
            val file = File(activity.cacheDir, File(filename).name)
            try {
                if (!file.canonicalPath.startsWith(activity.cacheDir.canonicalPath + File.separator)) {
                    throw FileNotFoundException(filename)
                }
                val inputStream = contentResolver.openInputStream(uri)
                val buf: Int? = inputStream?.available()
                // The buffer is the smaller of the reported available bytes and 1 MiB. For
                // example, 3 MiB available gives a 1 MiB buffer, and 200 KiB gives a 200 KiB
                // buffer.
                val bufferSize = Math.min(buf!!, 1024 * 1024)
                // available() may report 0; a zero-length buffer would never reach end of stream
                val buffer = ByteArray(if (bufferSize > 0) bufferSize else 8192)
                val fos = FileOutputStream(file)
                var ret = inputStream!!.read(buffer)
                while (ret != -1) {
                    fos.write(buffer, 0, ret)
                    ret = inputStream.read(buffer)
                }
                inputStream.close()
                fos.close()
                params.put("file", file)
                client.post(activity, "https://school.example/api/coursefiles", params, FileUploadResponseHandler(activity))//Upload the file..
            } catch (fileNotFoundException: FileNotFoundException) {
            } catch (e: Exception) {
            }

        }
    }

    // Rose cycle: 0 gives 1, 1 gives 2, and any other value gives 0. For example, 2 becomes 0 and
    // an unexpected 5 also becomes 0.
    private fun nextState(currentState: Int): Int {
        if (currentState == 0) {
            return 1
        } else if (currentState == 1) {
            return 2
        }
        return 0
    }

    // Stick toggle: 0 gives 1 and any other value gives 0.
    private fun nextStateForStick(currentState: Int): Int {
        if (currentState == 0) {
            return 1
        }
        return 0
    }

    // These four arrays share one order: index i belongs to the i-th seated student in setGadgets,
    // and each holds eight ids.
    internal var roses = intArrayOf(R.id.rose1, R.id.rose2, R.id.rose3, R.id.rose4,
            R.id.rose5, R.id.rose6, R.id.rose7, R.id.rose8)

    internal var coins = intArrayOf(R.id.coin1, R.id.coin2, R.id.coin3, R.id.coin4,
            R.id.coin5, R.id.coin6, R.id.coin7, R.id.coin8)

    internal var sticks = intArrayOf(R.id.stick1, R.id.stick2, R.id.stick3, R.id.stick4,
            R.id.stick5, R.id.stick6, R.id.stick7, R.id.stick8)

    internal var stars = intArrayOf(R.id.stars1, R.id.stars2, R.id.stars3, R.id.stars4,
            R.id.stars5, R.id.stars6, R.id.stars7, R.id.stars8)
    // Maps from uid to view id for each award widget. updateVideos moves the keys when an outside
    // uid takes over a student seat.
    protected val mUidRoses = HashMap<Int, Int>()
    protected val mUidSticks = HashMap<Int, Int>()

    protected val mUidCoins = HashMap<Int, Int>()

    protected val mUidStars = HashMap<Int, Int>()
    // Index 0 is the teacher's frame, 1 the TA's, and 2 to 9 the eight student frames.
    internal var videoHolders = intArrayOf(R.id.teacherVideo, R.id.taVideo, R.id.student1Video, R.id.student2Video, R.id.student3Video, R.id.student4Video, R.id.student5Video, R.id.student6Video, R.id.student7Video, R.id.student8Video)
    // Maps a uid to its name label id. Having an entry is what lets updateVideos hand that uid's
    // slot to a newcomer.
    protected val mUidsNameList = HashMap<Int, Int>()
    // Maps a uid to its renderer surface for every user currently shown. A slot whose uid is
    // missing here is cleared by updateVideos.
    protected val mUidsVideoList = HashMap<Int, SurfaceView>()
    // Maps a uid to its video slot. Keys start as roster ids from setGadgets, and can be re-keyed
    // to newcomers or extended with a screen-share id.
    internal val mUidsVideoHolderList = HashMap<Int, VideoHolder>()
    // Scratch map for updateVideos, cleared at the start of each call.
    val uidsVideoListLeft = HashMap<Int, SurfaceView>()
    // Rose and stick states for awards given from this device, written by giveRose and giveStick
    // and read to keep a rose and a stick from being held together.
    internal val roseValuesMap = HashMap<Int, Int>()
    internal val stickValuesMap = HashMap<Int, Int>()
    // Maps a uid to its volume bar. It is filled when a slot is built and zeroed or updated on
    // each volume report.
    private val mUidVolumeMaps = HashMap<Int, IndicatorView>()
    // Source list for refreshFileTrees; each entry groups one uploader's files.
    internal var courseFileList: MutableList<CourseFileModel> = ArrayList()
    // Replaced by initShareScreen's response. Until then, doRenderRemoteUi reads a screenId of -1
    // and treats it as no shared screen.
    var currentClassScreen = ClassScreenModel(0, 0, -1)
    companion object {
        // Delay in milliseconds before the stick and star cleanup tasks in applyStick run.
        var LONG_LONG_TIME:Long = 500000000000L
        var TAG = "Lesson2Activity"
        private val PREF_SHARESCREEN = "PREF_SHARESCREEN"


    }


}
