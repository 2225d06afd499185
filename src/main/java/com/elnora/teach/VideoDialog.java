/*
 * Shows up to four SurfaceView feeds in a non-cancelable floating dialog: one large container slot
 * and three slots in a student row. Callers hand in views with mute flags through the setVideo
 * methods, and size and origin fractions through setDialogSize. Nothing appears until show, which
 * sizes and places the window from the landscape screen size and then calls refreshView to put the
 * stored views into their frames. The Visiable methods keep each mute flag in step with the
 * screen, so a later refreshView restores the same visibility.
 */
package com.elnora.teach;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvino.yizhan.common.util.DisplayUtil;

public class VideoDialog extends AlertDialog {

    /**
     * Fraction of the landscape screen width used for the window width; with rateHeight it
     * defaults to 0.3 when setDialogSize is never called.
     */
    private double rateWidth = 0.3;

    private double rateHeight = 0.3;

    /**
     * Fractions of the landscape width and height for the window's top-left corner; they stay 0
     * until setDialogSize, which places the window at the screen origin.
     */
    private double videoXRate;
    private double videoYRate;

    // 布局
    private FrameLayout id_video_container;
    private LinearLayout id_student;
    private FrameLayout id_video_first;
    private FrameLayout id_video_second;
    private FrameLayout id_video_third;

    /**
     * Stored views are only placed into the frames by refreshView, so a view set after show
     * appears at the next refresh or show.
     */
    private SurfaceView containerVideo;
    private SurfaceView firstVideo;
    private SurfaceView secondVideo;
    private SurfaceView thirdVideo;

    /**
     * True means the matching slot is shown as INVISIBLE; the visibility setters rewrite these
     * flags to match the last requested state.
     */
    private boolean isContainerMute;
    private boolean isFirstMute;
    private boolean isSecondMute;
    private boolean isThirdMute;

    public VideoDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setDialogSize(double width, double height, double xRate, double yRate) {
        this.rateWidth = width;
        this.rateHeight = height;
        this.videoXRate = xRate;
        this.videoYRate = yRate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        addEvent();
    }

    /**
     * The frames exist only after setContentView in onCreate, which Dialog runs on the first show;
     * refreshView or a visibility setter called earlier meets null fields.
     */
    public void initView() {
        id_video_container = findViewById(R.id.id_video_container);
        id_student = findViewById(R.id.id_student);
        id_video_first = findViewById(R.id.id_video_first);
        id_video_second = findViewById(R.id.id_video_second);
        id_video_third = findViewById(R.id.id_video_third);
    }

    public void addEvent() {

    }

    public void setVideoView(SurfaceView sv, boolean isMute) {
        containerVideo = sv;
        isContainerMute = isMute;
    }

    public void setVideoFirst(SurfaceView sv, boolean isMute) {
        firstVideo = sv;
        isFirstMute = isMute;
    }

    public void setVideoSecond(SurfaceView sv, boolean isMute) {
        secondVideo = sv;
        isSecondMute = isMute;
    }

    public void setVideoThird(SurfaceView sv, boolean isMute) {
        thirdVideo = sv;
        isThirdMute = isMute;
    }

    public void refreshView() {
        // 清除view
        id_video_container.removeAllViews();
        id_video_first.removeAllViews();
        id_video_second.removeAllViews();
        id_video_third.removeAllViews();
        // 设置
        if (null != containerVideo) {
            id_video_container.addView(containerVideo);
            setVideoViewVisiable(!isContainerMute);
        }
        if (null != firstVideo) {
            id_video_first.addView(firstVideo);
            setVideoFirstVisiable(!isFirstMute);
        }
        if (null != secondVideo) {
            id_video_second.addView(secondVideo);
            setVideoSecondVisiable(!isSecondMute);
        }
        if (null != thirdVideo) {
            id_video_third.addView(thirdVideo);
            setVideoThirdVisiable(!isThirdMute);
        }
    }

    public void setVideoViewVisiable(boolean isShow) {
        // The flag is stored before the views are touched, so a slot hidden while empty stays
        // hidden when refreshView later fills it.
        isContainerMute = !isShow;
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        // INVISIBLE keeps the frame's layout space; the first child and the frame are both
        // switched so the SurfaceView itself stops drawing too.
        if (id_video_container.getChildCount() > 0 && id_video_container.getChildAt(0) != null) {
            id_video_container.getChildAt(0).setVisibility(visibility);
        }
        id_video_container.setVisibility(visibility);
    }

    public void setVideoFirstVisiable(boolean isShow) {
        isFirstMute = !isShow;
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        if (id_video_first.getChildCount() > 0 && id_video_first.getChildAt(0) != null) {
            id_video_first.getChildAt(0).setVisibility(visibility);
        }
        id_video_first.setVisibility(visibility);
    }

    public void setVideoSecondVisiable(boolean isShow) {
        isSecondMute = !isShow;
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        if (id_video_second.getChildCount() > 0 && id_video_second.getChildAt(0) != null) {
            id_video_second.getChildAt(0).setVisibility(visibility);
        }
        id_video_second.setVisibility(visibility);
    }

    public void setVideoThirdVisiable(boolean isShow) {
        isThirdMute = !isShow;
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        if (id_video_third.getChildCount() > 0 && id_video_third.getChildAt(0) != null) {
            id_video_third.getChildAt(0).setVisibility(visibility);
        }
        id_video_third.setVisibility(visibility);
    }

    public void show() {
        // super.show must come first because it triggers onCreate on the first call, and the
        // frames used below exist only after that.
        super.show();
        // 调整大小
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // 按横屏计算，保证宽大于高
        if (screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        int width = (int) (screenWidth * rateWidth);
        int height = (int) (screenHeight * rateHeight);

        // Child sizes scale from a 340-pixel reference height. On 1920x1080 with both rates at 0.3
        // the window is 576x324, rateH is about 0.953, yBlank is 33, the container gets 166, the
        // student row 109 and both top margins 0.
        float rateH = height / 340.0f;
        int yBlank = (int) (35.0f * rateH);

        // 控件修改大小
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) id_video_container.getLayoutParams();
        containerParams.height = (int) (175.0f * rateH);
        containerParams.topMargin = (int) (1 * rateH);
        id_video_container.requestLayout();

        LinearLayout.LayoutParams studentParams = (LinearLayout.LayoutParams) id_student.getLayoutParams();
        studentParams.height = (int) (115.0f * rateH);
        studentParams.topMargin = containerParams.topMargin;
        id_student.requestLayout();

        // 调整位置
        int x = (int) (screenWidth * videoXRate);
        int y = (int) (screenHeight * videoYRate);
        Window window = getWindow();

        // FLAG_NOT_FOCUSABLE leaves input focus with the window behind; top-left gravity makes x
        // and y plain offsets from the screen's top-left corner.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.x = x;
        // The window is moved down by yBlank and shortened by the same amount, keeping its bottom
        // edge in place; in the example y grows by 33 and height becomes 291.
        layoutParam.y = y + yBlank;
        window.setAttributes(layoutParam);
        window.setLayout(width, height - yBlank);
        refreshView();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only the references are cleared; the frames keep the old views and the mute flags stay until
     * the next refreshView empties them.
     */
    public void resetData() {
        containerVideo = null;
        firstVideo = null;
        secondVideo = null;
        thirdVideo = null;
    }

}
