/*
 * Runs a live class on the Agora RTC engine and shows the users who are on camera in a
 * VideoDialog. Calls from JS go through init, which stores the session values, shows the dialog
 * and checks permissions. When permissions are held, checkPermission creates the engine, and
 * startLive joins the channel. If startLive arrives before the engine is ready, isNeedStart defers
 * it until initializeEngine finishes. Engine callbacks update the shared videoUids list, whose
 * order decides the dialog slots, and report changes to JS. leaveChannel destroys the engine and
 * clears the flags and the list.
 */
package common;

import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elnora.teach.JSBridge;
import com.elnora.teach.R;
import com.elnora.teach.VideoDialog;
import com.elnora.teach.utils.AppConstance;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;

import layaair.game.browser.ExportJavaFunction;

import pub.devrel.easypermissions.EasyPermissions;

public class NativeModuleLive {
    /**
     * Created by initializeEngine and set back to null by leaveChannel. studentOnMic,
     * studentOffMic and leaveChannel return early while it is null.
     */
    private static RtcEngine mRtcEngine;

    /**
     * Parsed in init. A new LiveBean with this uid is inserted at index 0 of videoUids, so it
     * takes the main view.
     */
    private static int teacherUid;
    /**
     * Local uid parsed in init. It is passed to joinChannel and is the key of the local LiveBean.
     */
    private static int myUid;
    /**
     * Set from the role string in init: "host" maps to the broadcaster role, anything else to the
     * audience role, and the value is passed straight to setClientRole.
     */
    private static int role; // 1-主播，2-观众
    private static String channel;
    private static String token;
    private static int videoFlag; // 0-纯音频，1-音视频
    private static boolean isNeedStart; // 引擎未初始化完成时请求了开播，初始化后自动开播
    private static boolean isJoin; // 是否已加入频道
    public static boolean isInitOk; // 是否初始化成功
    public static boolean isLive;  //是否开启了直播

    /**
     * Ordered list of users with a view, and the order decides the slot. With the teacher at index
     * 0, the slots are the main view and then small windows 1 to 3. Without the teacher, indexes 0
     * to 2 fill small windows 1 to 3.
     */
    private static ArrayList<LiveBean> videoUids;
    private static VideoDialog videoDialog;

    private static double rateWidth; //宽度倍率，用来确定弹窗宽度
    private static double rateHeight; //高度倍率，用来确定弹窗高度
    private static double videoXRate; //对称倍率的中心点X
    private static double videoYRate; //对称倍率的中心点Y

    /**
     * Every handler except onNetworkQuality posts its work through runOnUiThread before it touches
     * views or the static state.
     */
    private static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Masking into a long prints the uid as unsigned 32-bit. For example, an int
                    // uid of -1 is logged as 4294967295.
                    Log.i("agora", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                    // onClientRoleChanged reports role changes to JS only once this flag is true.
                    isJoin = true;
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("agora", "Remote user joined, uid: " + (uid & 0xFFFFFFFFL));
                    // Only uids below 100000000 (unsigned) get a video view; higher uids are never
                    // added to the dialog. Audio-only sessions (videoFlag 0) skip views entirely.
                    if (videoFlag == 1 && (uid & 0xFFFFFFFFL) < 100000000) {
                        setupRemoteVideo(uid);
                    }
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same unsigned bound as onUserJoined, so only uids that could have a
                    // view are removed. removeDialogVideo does nothing for a uid that is not in
                    // the list.
                    if ((uid & 0xFFFFFFFFL) < 100000000) {
                        removeDialogVideo(uid);
                    }
                }
            });
        }

        @Override
        public void onClientRoleChanged(int oldRole, final int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The change is reported to JS only after the channel has been joined; the
                    // local view only with video.
                    if (newRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER && isJoin) {
                        if (videoFlag == 1) {
                            setupLocalVideo();
                        }
                        ExportJavaFunction.CallBackToJS(NativeModule.class, "studentOnMic", "OK");
                    }
                    if (newRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE && isJoin) {
                        // Dropping to audience removes the local entry and rebuilds the dialog
                        // without it.
                        removeDialogVideo(myUid);
                        ExportJavaFunction.CallBackToJS(NativeModule.class, "studentOffMic", "OK");
                    }
                }
            });

        }

        /**
         * 用户视频停止或启动发送，注意，只会显示本频道中的用户
         */
        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            super.onUserMuteVideo(uid, muted);
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows or hides that user's slot first, then stores the flag on its LiveBean
                    // and sends the whole uid list to JS.
                    refreshMuteStatus(uid, muted);
                    sendVideoIndex(uid, muted);
                }
            });
        }

        /**
         * 用户麦静音或取消静音，注意，只会显示本频道中的用户
         */
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            super.onUserMuteAudio(uid, muted);
            JSBridge.mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendAudioIndex(uid, muted);
                }
            });
        }

        /**
         * 用户网络质量的改变
         * 注意，只会显示本频道中的用户
         */
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // Forwarded directly, without runOnUiThread, on whatever thread the engine calls it
            // from.
            NativeModule.liveNetworkQuality(uid, txQuality, rxQuality);
        }
    };

    /**
     * 通知H5，视频关闭的情况改变
     */
    public static void sendVideoIndex(int uid, boolean muted) {
        if (videoUids == null) {
            return;
        }
        // A snapshot of every uid in slot order is sent along. A uid that is not in the list is
        // still reported, but no flag changes.
        ArrayList<Integer> liveUids = new ArrayList<>();
        for (int i = 0; i < videoUids.size(); i++) {
            LiveBean liveBean = videoUids.get(i);
            if (liveBean.uid == uid) {
                liveBean.isVideoMute = muted;
            }
            liveUids.add(videoUids.get(i).uid);
        }
        NativeModule.onRemoteVideoStateChanged(uid, muted ? 1 : 0, liveUids);
    }

    /**
     * 通知H5，音频关闭的情况改变
     */
    public static void sendAudioIndex(int uid, boolean muted) {
        // Same pattern as sendVideoIndex, for the audio flag.
        if (videoUids == null) {
            return;
        }
        ArrayList<Integer> liveUids = new ArrayList<>();
        for (int i = 0; i < videoUids.size(); i++) {
            LiveBean liveBean = videoUids.get(i);
            if (liveBean.uid == uid) {
                liveBean.isAudioMute = muted;
            }
            liveUids.add(videoUids.get(i).uid);
        }
        NativeModule.onRemoteAudioStateChanged(uid, muted ? 1 : 0, liveUids);
    }

    /**
     * 初始化传参
     *
     * @param channel    频道号
     * @param teacherUid 老师id
     * @param role       角色
     * @param token      token验证
     * @param videoFlag  音视频标识
     * @param uid        自己id
     */
    public static void init(String channel, String teacherUid, String role, String token, int videoFlag,
                            String uid, double rateWidth, double rateHeight, double videoXRate, double videoYRate) {
        // Integer.parseInt throws NumberFormatException for a non-numeric teacherUid or uid,
        // before any view is shown.
        NativeModuleLive.channel = channel;
        NativeModuleLive.teacherUid = Integer.parseInt(teacherUid);
        NativeModuleLive.role = "host".equals(role) ? IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER : IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
        NativeModuleLive.token = token;
        NativeModuleLive.videoFlag = videoFlag;
        NativeModuleLive.myUid = Integer.parseInt(uid);
        NativeModuleLive.rateWidth = rateWidth;
        NativeModuleLive.rateHeight = rateHeight;
        NativeModuleLive.videoXRate = videoXRate;
        NativeModuleLive.videoYRate = videoYRate;
        initView();
        initData();
        checkPermission();
    }

    /**
     * 初始化视频弹窗
     */
    private static void initView() {
        // One dialog is reused across sessions. Only its size and position rates are applied
        // again.
        if (videoDialog == null) {
            videoDialog = new VideoDialog(JSBridge.mMainActivity);
        }
        videoDialog.setDialogSize(rateWidth, rateHeight, videoXRate, videoYRate);
        videoDialog.show();
    }

    /**
     * 初始化数据
     */
    private static void initData() {
        // Kept across sessions. resetData clears the list rather than replacing it.
        if (videoUids == null) {
            videoUids = new ArrayList<>();
        }
    }

    public static void checkPermission(){
        // When all permissions are held, JS gets initLive OK and the engine is created unless
        // isInitOk is already set. Otherwise only a permission request is made here.
        if (EasyPermissions.hasPermissions(JSBridge.mMainActivity, AppConstance.LIVE_REQUESTED_PERMISSIONS)) {
           ExportJavaFunction.CallBackToJS(NativeModule.class,"initLive","OK");
            if (!isInitOk) {
                initializeEngine();
            }
        } else {
            EasyPermissions.requestPermissions(JSBridge.mMainActivity, "直播所需的权限", 10003, AppConstance.LIVE_REQUESTED_PERMISSIONS);
        }
    }

    public static void clickCheckPermission() {
        // Reports OK only when permissions are already granted. Otherwise it falls back to
        // checkPermission, which issues the request.
        if (EasyPermissions.hasPermissions(JSBridge.mMainActivity, AppConstance.LIVE_REQUESTED_PERMISSIONS)) {
            ExportJavaFunction.CallBackToJS(NativeModule.class, "clickCheckPermission", "OK");
        } else {
            checkPermission();
        }
    }

    /**
     * 是否开启麦克风
     */
    public static void muteAudio(boolean muted) {
        //如果用户未上麦，回调提示
        boolean isHere = false;
        // Every uid is collected. When the local uid is found, the local stream is muted, its flag
        // is stored and JS is told OK. The state change below is sent whenever the list exists,
        // even when myUid is absent, and then the not-on-mic reply follows.
        if (videoUids != null ) {
            ArrayList<Integer> liveUids=new ArrayList<>();
            for (int i = 0; i < videoUids.size(); i++) {
                liveUids.add(videoUids.get(i).uid);
                if (videoUids.get(i).uid == myUid) {
                    isHere = true;
                    videoUids.get(i).isAudioMute = muted;
                    mRtcEngine.muteLocalAudioStream(muted);
                    ExportJavaFunction.CallBackToJS(NativeModule.class,"muteAudio","OK");
                    continue;
                }
            }
            NativeModule.onRemoteAudioStateChanged(myUid,muted?1:0,liveUids);
        }
        if (!isHere) {
            ExportJavaFunction.CallBackToJS(NativeModule.class,"muteAudio","用户未上麦");
        }
    }

    /**
     * 是否开启摄像头
     */
    public static void muteVideo(boolean muted) {
        //如果用户未上麦，回调提示
        boolean isHere = false;
        // Same flow as muteAudio, plus refreshMuteStatus hides or shows the local slot.
        if (videoUids != null ) {
            ArrayList<Integer> liveUids=new ArrayList<>();
            for (int i = 0; i < videoUids.size(); i++) {
                liveUids.add(videoUids.get(i).uid);
                if (videoUids.get(i).uid == myUid) {
                    isHere = true;
                    videoUids.get(i).isVideoMute = muted;
                    mRtcEngine.muteLocalVideoStream(muted);
                    refreshMuteStatus(myUid, muted);
                    ExportJavaFunction.CallBackToJS(NativeModule.class,"muteVideo","OK");
                    continue;
                }
            }
            NativeModule.onRemoteVideoStateChanged(myUid,muted?1:0,liveUids);
        }
        if (!isHere) {
            ExportJavaFunction.CallBackToJS(NativeModule.class,"muteVideo","用户未上麦");
        }
    }

    /**
     * 刷新视频开关状态
     */
    public static void refreshMuteStatus(int uid, boolean muted) {
        if (videoUids != null) {
            int position = -1; //0主画面，1-3小窗
            for(int i = 0; i < videoUids.size(); i++){
                if (videoUids.get(i).uid == uid) {
                    position = i;
                    break;
                }
            }
            // Without the teacher first, index 0 is in the first small window (createVideoDialog).
            if (position >= 0 && videoUids.get(0).uid != teacherUid) {
                position++;
            }
            // Example: with no teacher and the list [A, B], B is found at index 1 and shifted to
            // 2, so setVideoSecondVisiable(!muted) runs. A uid that is not found stays at -1 and
            // matches no case.
            switch (position) {
                case 0:
                    videoDialog.setVideoViewVisiable(!muted);
                    break;
                case 1:
                    videoDialog.setVideoFirstVisiable(!muted);
                    break;
                case 2:
                    videoDialog.setVideoSecondVisiable(!muted);
                    break;
                case 3:
                    videoDialog.setVideoThirdVisiable(!muted);
                    break;
                default:
                    break;
            }

        }
    }

    //音视频引擎创建
    public static void initializeEngine() {
        // Any failure during creation or setup clears isInitOk and rethrows as a RuntimeException
        // that carries the stack trace.
        try {
            String appId = JSBridge.mMainActivity.getString(R.string.agora_app_release_id);
            mRtcEngine = RtcEngine.create(JSBridge.mMainActivity, appId, mRtcEventHandler);
            // The live-broadcasting profile is what lets the broadcaster and audience roles from
            // setClientRole apply.
            mRtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            setVideoConfig();
            // The role must be set before joining. It is stored as the SDK's broadcaster or
            // audience value.
            mRtcEngine.setClientRole(role);

            // Video is enabled only for audio-video sessions, so with videoFlag 0 no views are
            // ever set up.
            if (videoFlag == 1){
                mRtcEngine.enableVideo();
            }
            // isInitOk is set before the deferred startLive, so that call takes the join branch
            // instead of deferring again.
            isInitOk = true;
            if(isNeedStart){
                startLive();
            }
        } catch (Exception e) {
            isInitOk = false;
            Log.e("=====", Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Before the engine exists, the request is remembered in isNeedStart and JS gets an empty
     * startLive result. initializeEngine calls this method again later.
     */
    public static void startLive() {
        if (isInitOk) {
            isNeedStart = false;
            isLive = true;
            // Audience users get a local view only later, when onClientRoleChanged reports
            // broadcaster after the join.
            if (role == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER && videoFlag == 1) {
                setupLocalVideo();
            }
            joinChannel();
        } else {
            isNeedStart = true;
            ExportJavaFunction.CallBackToJS(NativeModule.class,"startLive","");
        }
    }

    // 视频配置
    private static void setVideoConfig() {
        VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_480x360;
        // 480x360 at 15 fps with a bitrate of 320 Kbps, and the orientation follows the capture
        // device.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                videoDimensions,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                320,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
        ));
    }

    /**
     * Sets the local video view. This method initializes the video view
     * of a local stream on the local device. It affects only the video
     * view that the local user sees, not the published video stream.
     */
    private static void setupLocalVideo() {
        VideoCanvas localCanvas = createLocalVideo();
        mRtcEngine.setupLocalVideo(localCanvas);
    }

    // 获取本地的canvas
    private static VideoCanvas createLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(JSBridge.mMainActivity);
        // setZOrderMediaOverlay puts this surface above other SurfaceViews in the same window.
        surface.setZOrderMediaOverlay(true);
        // Registers the surface in videoUids and rebuilds the dialog before the engine is bound to
        // it.
        refreshUidArr(myUid, surface);
        return new VideoCanvas(surface,
                VideoCanvas.RENDER_MODE_HIDDEN, myUid);
    }

    // 加入频道
    private static void joinChannel() {
        mRtcEngine.joinChannel(token, channel, "Extra Optional Data", myUid);
        // JS is told OK as soon as the join is requested. Success arrives later in
        // onJoinChannelSuccess, which sets isJoin.
        ExportJavaFunction.CallBackToJS(NativeModule.class,"startLive", "OK");
    }

    /**
     * Sets the remote video view. This method initializes the video view of
     * a remote stream on the local device. It affects only the video view
     * that the local user sees.
     */
    private static void setupRemoteVideo(int uid) {
        SurfaceView surface = RtcEngine.CreateRendererView(JSBridge.mMainActivity);
        // The view is placed in the dialog before the engine renders into it.
        refreshUidArr(uid, surface);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    /**
     * 重新计算uid链表，如果原链表中不存在则加入链表
     */
    private static void refreshUidArr(int uid, SurfaceView surface) {
        boolean isHere = false;
        // A known uid just gets its new surface in place, so this path never creates duplicate
        // uids.
        for (int i = 0; i < videoUids.size(); i++) {
            LiveBean liveBean = videoUids.get(i);
            if (liveBean.uid == uid) {
                isHere = true;
                liveBean.videoView = surface;
                break;
            }
        }
        if (!isHere) {
            LiveBean liveBean = new LiveBean(uid, surface);
            // Example: the list [A, B] becomes [T, A, B] when teacher T is added, and [A, B, C]
            // when C is added. Every call rebuilds the whole dialog.
            if (uid == teacherUid) {
                videoUids.add(0, liveBean);
            } else {
                videoUids.add(liveBean);
            }
        }
        createVideoDialog();
    }

    /**
     * 创建视图弹窗，有几个人有视频画面生成几个
     */
    private static void createVideoDialog() {
        if (videoDialog == null) {
            videoDialog = new VideoDialog(JSBridge.mMainActivity);
        }

        videoDialog.setDialogSize(rateWidth, rateHeight, videoXRate, videoYRate);
        // True only when index 0 holds the teacher. It is decided on the first pass and used for
        // every later index.
        boolean hasMaster = false;
        //老师在首位时占主画面，其余依次放入小窗
        for (int i = 0; i < videoUids.size(); i++) {
            LiveBean liveBean = videoUids.get(i);
            if (i == 0) {
                if (liveBean.uid == teacherUid) {
                    hasMaster = true;
                }
            }
            SurfaceView view = liveBean.videoView;
            boolean isMute = liveBean.isVideoMute;
            // A SurfaceView can have only one parent, so it is detached from its previous slot
            // before it is placed again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            if (i == 0) {
                if (hasMaster) {
                    videoDialog.setVideoView(view, isMute);
                } else {
                    videoDialog.setVideoFirst(view, isMute);
                }
            } else if (i == 1) {
                if (hasMaster) {
                    videoDialog.setVideoFirst(view, isMute);
                } else {
                    videoDialog.setVideoSecond(view, isMute);
                }
            } else if (i == 2) {
                if (hasMaster) {
                    videoDialog.setVideoSecond(view, isMute);
                } else {
                    videoDialog.setVideoThird(view, isMute);
                }
            } else if (i == 3) {
                if (hasMaster) {
                    videoDialog.setVideoThird(view, isMute);
                }
            }
        }
        videoDialog.refreshView();
    }

    /**
     * 视频弹窗删除小窗口
     */
    private static void removeDialogVideo(int uid) {
        if (videoDialog == null) {
            return;
        }
        // Removes the first entry with this uid, clears the dialog, and rebuilds it from the
        // remaining entries. Both streams are then reported as muted, with a uid list that no
        // longer contains it.
        for (int i = 0; i < videoUids.size(); i++) {
            if (videoUids.get(i).uid == uid) {
                videoUids.remove(i);
                videoDialog.resetData();
                createVideoDialog();
                sendVideoIndex(uid, true);
                sendAudioIndex(uid, true);
                break;
            }
        }
    }

    //学生上麦
    public static void studentOnMic() {
        // Only requests the role change. The view and the JS callback follow in
        // onClientRoleChanged.
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
    }

    //学生下麦
    public static void studentOffMic() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
    }

    public static void showDialog(){
        // Shows the dialog without touching the engine or the uid list. hideDialog is the matching
        // call.
        if(videoDialog!=null&&!videoDialog.isShowing()){
            videoDialog.show();
        }
    }
    public static void hideDialog(){
        if(videoDialog!=null&&videoDialog.isShowing()){
            videoDialog.dismiss();
        }
    }

    public static void leaveChannel() {
        // With no engine, this returns before the dialog is dismissed.
        if (mRtcEngine == null){
            return;
        }
        mRtcEngine.leaveChannel();
        if (videoDialog != null) {
            videoDialog.dismiss();
            videoDialog.resetData();
        }
        // Destroys the engine instance, and the static reference is cleared right after so no call
        // reaches the destroyed engine.
        RtcEngine.destroy();
        mRtcEngine = null;
        resetData();

    }

    /**
     * The dialog object is kept for reuse by the next init.
     */
    private static void resetData() {
        isInitOk = false;
        isJoin = false;
        isNeedStart = false;
        isLive = false;
        if(videoUids!=null){
            videoUids.clear();
        }

    }


}
