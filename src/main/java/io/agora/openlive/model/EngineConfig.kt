package io.agora.openlive.model

/**
 * The role, uid and channel of the current call; mChannel is null outside a call.
 */
class EngineConfig {
    var mClientRole: Int = 0
    var mUid: Int = 0
    var mChannel: String? = null
}
