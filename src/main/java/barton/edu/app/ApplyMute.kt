/*
 * Runnable that applies one mute state to the RTC engine's audio and to the mute UI.
 */
package barton.edu.app

import barton.edu.app.model.Mute

internal class ApplyMute(private val listener: ChatServiceReceiver, private val mute: Mute) : Runnable {

    override fun run() {
        // The signed-in user's own id mutes the local stream, and any other id mutes that remote
        // stream. Only a mute value of 1 means muted.
        if (mute.id == listener.activity.user!!.id) {
            listener.activity.rtcEngine().muteLocalAudioStream(mute.mute == 1)
            listener.activity.muteUI(mute.id, mute.mute == 1)
        } else {
            listener.activity.rtcEngine().muteRemoteAudioStream(mute.id, mute.mute == 1)
            listener.activity.muteUI(mute.id, mute.mute == 1)
        }
    }
}
