/*
 * Stand-in for Agora RTC's io.agora.rtc.RtcEngine (the served 3.4.0 SDK is native code no JVM
 * loads): a plain video service with no network. It keeps what it is told (profile, role, video,
 * encoder settings, canvases, local mutes, the channel joined), reports the join and role changes
 * to its handler as the real engine does, hands out real SurfaceViews as renderers, and lets a run
 * raise the remote users' events through the raise* methods.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {
    private static RtcEngine current;
    private static RtcEngine lastCreated;

    public final Context context;
    public final String appId;
    private final IRtcEngineEventHandler handler;

    public int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    public int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    public boolean videoEnabled;
    public VideoEncoderConfiguration encoderConfiguration;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    public boolean localAudioMuted;
    public boolean localVideoMuted;

    public boolean inChannel;
    public String token;
    public String channelName;
    public String optionalInfo;
    public int localUid;
    private long joinTime;
    public final Set<Integer> remoteUids = new LinkedHashSet<>();

    public boolean destroyed;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (current == null) {
            current = new RtcEngine(context, appId, handler);
            lastCreated = current;
        }
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current.destroyed = true;
            current = null;
        }
    }

    /** The engine made by the last create, kept after destroy so a run can read what it was told. */
    public static synchronized RtcEngine getLastCreated() {
        return lastCreated;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /** Before the join the role is only kept; once in the channel a change is reported. */
    public int setClientRole(int role) {
        int oldRole = clientRole;
        clientRole = role;
        if (inChannel && oldRole != role) {
            handler.onClientRoleChanged(oldRole, role);
        }
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    /** A uid of 0 asks the service to pick one, as the real engine does. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        this.token = token;
        this.channelName = channelName;
        this.optionalInfo = optionalInfo;
        // A picked uid runs from 1 to 2147483646, never negative; the SDK's uids are unsigned
        // 32-bit and can arrive negative as an int.
        localUid = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        joinTime = SystemClock.elapsedRealtime();
        inChannel = true;
        // The handler hears the join at once on the calling thread; the SDK reports it later from
        // its own thread.
        handler.onJoinChannelSuccess(channelName, localUid, elapsed());
        return 0;
    }

    public int leaveChannel() {
        inChannel = false;
        remoteUids.clear();
        remoteCanvases.clear();
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    // Remote events, raised by a run. Only an engine in a channel hears them; each returns whether
    // the handler was told.

    public boolean raiseUserJoined(int uid) {
        if (!inChannel) {
            return false;
        }
        remoteUids.add(uid);
        handler.onUserJoined(uid, elapsed());
        return true;
    }

    /** reason: 0 quit, 1 dropped, 2 became audience. */
    public boolean raiseUserOffline(int uid, int reason) {
        if (!inChannel) {
            return false;
        }
        remoteUids.remove(uid);
        remoteCanvases.remove(uid);
        handler.onUserOffline(uid, reason);
        return true;
    }

    public boolean raiseUserMuteVideo(int uid, boolean muted) {
        if (!inChannel) {
            return false;
        }
        handler.onUserMuteVideo(uid, muted);
        return true;
    }

    public boolean raiseUserMuteAudio(int uid, boolean muted) {
        if (!inChannel) {
            return false;
        }
        handler.onUserMuteAudio(uid, muted);
        return true;
    }

    /** uid 0 is the local user; qualities run from 0 unknown, 1 excellent to 6 down. */
    public boolean raiseNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (!inChannel) {
            return false;
        }
        handler.onNetworkQuality(uid, txQuality, rxQuality);
        return true;
    }
}
