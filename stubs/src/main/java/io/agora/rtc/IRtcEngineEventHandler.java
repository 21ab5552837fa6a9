// Stands in for the video-call SDK's event handler (io.agora.rtc), not served by any registry.
package io.agora.rtc;

/**
 * Callbacks an RtcEngine reports to; each does nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {
    /**
     * One speaker's volume, 0..255; uid 0 is the local user.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;

        public AudioVolumeInfo(int uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
