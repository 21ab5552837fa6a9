package io.agora.openlive.model

import io.agora.rtc.IRtcEngineEventHandler

/**
 * The engine callbacks a screen receives once added to MyEngineEventHandler.
 */
interface AGEventHandler {
    /**
     * width and height are the decoded video size in pixels; elapsed is in milliseconds.
     */
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)

    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    /**
     * reason is the engine's code for why the user went offline.
     */
    fun onUserOffline(uid: Int, reason: Int)

    fun onUserJoined(uid: Int, elapsed: Int)

    fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int)
}
