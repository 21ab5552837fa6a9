package io.agora.openlive.model

import android.content.Context
import android.util.Size
import android.view.SurfaceView

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

/**
 * Runs the call for the screens of one application: configures the engine, joins and leaves the
 * channel and starts or stops the local preview, all on the calling thread.
 */
class Worker private constructor(private val context: Context) {
    val eventHandler = MyEngineEventHandler()
    private val engineConfig = EngineConfig()
    private var rtcEngine: RtcEngine? = null

    fun getEngineConfig(): EngineConfig = engineConfig

    // Made on first use in each call.
    fun getRtcEngine(): RtcEngine {
        var engine = rtcEngine
        if (engine == null) {
            // Every engine gets the same rtcEventHandler, so handlers added before the engine
            // exists still get its callbacks.
            engine = RtcEngine.create(context, ConstantApp.APP_ID, eventHandler.rtcEventHandler)
            rtcEngine = engine
        }
        return engine
    }

    fun configEngine(cRole: Int, dimension: Size) {
        val engine = getRtcEngine()
        engine.enableVideo()
        engine.setVideoProfile(dimension.width, dimension.height)
        engine.setClientRole(cRole)
    }

    // The config is set before joining, so the join callbacks already see it.
    fun joinChannel(channel: String?, uid: Int) {
        engineConfig.mChannel = channel
        engineConfig.mUid = uid
        getRtcEngine().joinChannel(null, channel, "", uid)
    }

    fun leaveChannel(channel: String?) {
        rtcEngine?.leaveChannel()
        // The classroom destroys the engine once it has left, so the next call makes a new one.
        rtcEngine = null
        engineConfig.mChannel = null
    }

    fun preview(start: Boolean, view: SurfaceView?, uid: Int) {
        if (start) {
            getRtcEngine().setupLocalVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            getRtcEngine().startPreview()
        } else {
            // Uses the field, not getRtcEngine, so stopping a preview never creates an engine.
            rtcEngine?.stopPreview()
        }
    }

    companion object {
        private var worker: Worker? = null

        // One worker per application, so a new application (as each Robolectric test has) starts
        // with a fresh config and engine.
        @Synchronized
        fun of(context: Context): Worker {
            val app = context.applicationContext
            // A different application context replaces the worker, dropping its config, engine and
            // added event handlers.
            if (worker?.context != app) {
                worker = Worker(app)
            }
            // Cannot be null: worker was set just above, under the same lock.
            return worker!!
        }
    }
}
