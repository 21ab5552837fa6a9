// Stands in for the video-call SDK's engine and its cloud (io.agora.rtc.RtcEngine), not served by
// any registry: engines in this process meet in named channels and report joins, leaves and
// volume reports to each other's handlers, synchronously. There is no camera or audio.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One participant's connection. Broadcasters are announced to the others in the channel; audience
 * members are not. Mute, camera, video and volume-indication settings are kept and readable.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private final Set<Integer> mMutedRemoteUids = new HashSet<>();
    private VideoCanvas mLocalVideo;
    private String mChannel;
    private int mUid;
    private int mClientRole = Constants.CLIENT_ROLE_BROADCASTER;
    private boolean mLocalAudioMuted;
    private boolean mFrontCamera = true;
    private boolean mVideoEnabled;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAudioVolumeIndicationInterval;
    private boolean mDestroyed;

    /**
     * An engine for another participant (as a test makes one); destroy() leaves it alone.
     */
    public RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * The app's engine; the next destroy() destroys it.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sEngine = new RtcEngine(handler);
        return sEngine;
    }

    /**
     * Destroys the engine create() made last, leaving its channel first.
     */
    public static void destroy() {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = sEngine;
            sEngine = null;
        }
        if (engine != null) {
            engine.leaveChannel();
            engine.mDestroyed = true;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Returns 0, or -1 when destroyed, already in a channel, or given no channel name.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mDestroyed || mChannel != null || channelName == null) {
                return -1;
            }
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
            mChannel = channelName;
            mUid = optionalUid;
        }
        // Elapsed is always 0 here, unlike the SDK, which reports milliseconds since joining.
        mHandler.onJoinChannelSuccess(channelName, optionalUid, 0);
        for (RtcEngine other : others) {
            if (isBroadcaster()) {
                other.userJoined(this);
            }
            if (other.isBroadcaster()) {
                userJoined(other);
            }
        }
        return 0;
    }

    private void userJoined(RtcEngine peer) {
        mHandler.onUserJoined(peer.mUid, 0);
        if (peer.mVideoEnabled) {
            mHandler.onFirstRemoteVideoDecoded(peer.mUid, peer.mVideoWidth, peer.mVideoHeight, 0);
        }
    }

    /**
     * Returns 0, or -1 when not in a channel.
     */
    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mChannel == null) {
                return -1;
            }
            List<RtcEngine> members = CHANNELS.get(mChannel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
            others = new ArrayList<>(members);
            mChannel = null;
        }
        if (isBroadcaster()) {
            for (RtcEngine other : others) {
                other.mHandler.onUserOffline(mUid, 0);
            }
        }
        return 0;
    }

    /**
     * Delivers a volume report to this engine's handler, as the cloud would every interval once
     * enableAudioVolumeIndication has turned reports on.
     */
    public void reportVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (mAudioVolumeIndicationInterval > 0) {
            mHandler.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    public void setClientRole(int role) {
        mClientRole = role;
    }

    public void enableVideo() {
        mVideoEnabled = true;
    }

    public void setVideoProfile(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        mLocalVideo = canvas;
    }

    /**
     * Ignores the canvas, unlike the SDK, which renders that uid's video into its view.
     */
    public void setupRemoteVideo(VideoCanvas canvas) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /**
     * Only recorded: peers in the channel are not told, unlike the SDK's mute notifications.
     */
    public void muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mMutedRemoteUids.add(uid);
        } else {
            mMutedRemoteUids.remove(uid);
        }
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    /**
     * A no-op here, unlike the SDK.
     */
    public void enableWebSdkInteroperability(boolean enabled) {
    }

    /**
     * An interval of 0 or less turns volume reports off.
     */
    public void enableAudioVolumeIndication(int interval, int smooth) {
        mAudioVolumeIndicationInterval = interval;
    }

    private boolean isBroadcaster() {
        return mClientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    public String getChannel() {
        return mChannel;
    }

    public int getClientRole() {
        return mClientRole;
    }

    public boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public boolean isRemoteAudioMuted(int uid) {
        return mMutedRemoteUids.contains(uid);
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public VideoCanvas getLocalVideo() {
        return mLocalVideo;
    }
}
