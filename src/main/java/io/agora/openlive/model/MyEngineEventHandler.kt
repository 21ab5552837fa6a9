/*
 * Fans the video engine's callbacks out to a changing set of listeners: first remote frame
 * decoded, channel joined, remote user joined or gone, and speaker volumes. A single engine
 * callback object can then serve whichever screens are registered at that moment.
 */
package io.agora.openlive.model

import io.agora.rtc.IRtcEngineEventHandler

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Relays the engine's callbacks to every added AGEventHandler. A handler may remove itself while
 * a callback is being relayed.
 */
class MyEngineEventHandler {
    /**
     * Each relay loop iterates a copy-on-write snapshot, so a handler added or removed during a
     * callback only affects later callbacks. Adding the same handler twice keeps a single entry.
     */
    private val handlers = CopyOnWriteArraySet<AGEventHandler>()

    fun addEventHandler(handler: AGEventHandler) {
        handlers.add(handler)
    }

    fun removeEventHandler(handler: AGEventHandler) {
        handlers.remove(handler)
    }

    /**
     * This is the object to hand to the engine when it is created. Each override passes its
     * arguments through unchanged, in set iteration order.
     */
    val rtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            for (handler in handlers) handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            for (handler in handlers) handler.onJoinChannelSuccess(channel, uid, elapsed)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            for (handler in handlers) handler.onUserOffline(uid, reason)
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            for (handler in handlers) handler.onUserJoined(uid, elapsed)
        }

        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) {
            for (handler in handlers) handler.onAudioVolumeIndication(speakers, totalVolume)
        }
    }
}
