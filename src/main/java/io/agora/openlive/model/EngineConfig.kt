package io.agora.openlive.model

/**
 * The uid and channel of the current call; mChannel is null outside a call.
 */
class EngineConfig {
    var mUid: Int = 0
    /**
     * Set by Worker.joinChannel and reset to null by Worker.leaveChannel.
     */
    var mChannel: String? = null
}
