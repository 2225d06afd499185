/*
 * Package-private record linking a virtual view uid to its SurfaceView, with video and audio mute
 * flags that start false.
 */
package common;

import android.view.SurfaceView;

class LiveBean {
    //div对应的虚拟的视图id
    int uid;

    //该div对应的android 播放视图
    SurfaceView videoView;

    //视频是否静音
    boolean isVideoMute = false;

    //音频是否静音
    boolean isAudioMute = false;

    LiveBean(int uid, SurfaceView videoView) {

        this.uid = uid;
        this.videoView = videoView;
    }

}
