/*
 * Stand-in for Agora RTC's io.agora.rtc.video.VideoCanvas (the served 3.4.0 SDK is native code no
 * JVM loads): which view shows which user's video, and how it is fitted.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
