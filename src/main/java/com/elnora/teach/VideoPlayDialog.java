/*
 * Plays one video URL in a non-cancelable floating dialog. setDialogPos and setVideoUrl are meant
 * to be called before show, which sizes the window from the landscape screen size and then starts
 * loading behind a spinner on the main activity. When the player is prepared the spinner is
 * cancelled, playback starts and the script side gets a playVideoInDialog play callback. The first
 * video-size report builds the playback controller and moves it into its own frame, whose
 * visibility then follows the controller's show and hide.
 */
package com.elnora.teach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.evvino.yizhan.common.util.DisplayUtil;

import common.NativeModule;

import layaair.game.browser.ExportJavaFunction;

public class VideoPlayDialog extends AlertDialog implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {


    // 总体的大小配置
    private double rateWidth = 1;
    private double rateHeight = 0.6;
    private double rateLeft = 0;
    private double rateTop = 0;

    private ProgressDialog progressDialog;

    private VideoView videoView;
    private MyMediaController controller;
    private FrameLayout controllerView;

    private String videoUrl;

    public VideoPlayDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setDialogPos(double rateW, double rateH, double rateL, double rateT) {
        rateWidth = rateW;
        rateHeight = rateH;
        rateLeft = rateL;
        rateTop = rateT;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_play_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.id_video_view);
        controllerView = findViewById(R.id.id_video_controller);
    }

    private void setVideo() {
        initDialog();
        // Preparation finishes asynchronously, so listeners installed right after setting the URI
        // are in place before onPrepared or onError can arrive on this thread.
        videoView.setVideoURI(Uri.parse(videoUrl));//设置视频源
        videoView.requestFocus();
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    public String getCurrentTime() {
        // Position in milliseconds, returned as a decimal string.
        return videoView.getCurrentPosition()+"";
    }

    private void initDialog() {
        // The spinner is built once and reused; it belongs to the main activity and the user
        // cannot cancel it, so onPrepared, onError and dismiss must cancel it.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(JSBridge.mMainActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Returning false leaves the failure to VideoView's own error handling once the spinner is
        // gone.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The controller is built only once; later size changes just show it again.
                if (controller == null) {
                    //创建MediaController对象
                    controller = new MyMediaController(JSBridge.mMainActivity);
                    videoView.setMediaController(controller);
                    //VideoView与MediaController建立关联
                    controller.setAnchorView(videoView);
                    //保持屏幕常亮
                    controller.setKeepScreenOn(true);
                    ((ViewGroup)(controller.getParent())).removeView(controller);
                    controllerView.addView(controller);
                    controller.setOnControllerToggleListener(controllerToggleListener);
                }
                controller.show();
            }
        });
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        videoView.start();
        // The script side is told only after playback has been started.
        ExportJavaFunction.CallBackToJS(NativeModule.class, "playVideoInDialog", "play");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    /**
     * Mirrors the controller onto its frame; GONE lets the frame give up its layout space while
     * hidden.
     */
    private MyMediaController.OnControllerToggleListenr controllerToggleListener = new MyMediaController.OnControllerToggleListenr() {
        @Override
        public void show() {
            controllerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            controllerView.setVisibility(View.GONE);
        }
    };

    public void show() {
        super.show();
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // 按横屏计算，保证宽大于高
        if (screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        // With the defaults on a 1920x1080 screen the window is 1920x648 at 0,0.
        int width = (int) (screenWidth * rateWidth);
        int height = (int) (screenHeight * rateHeight);

        int x = (int) (screenWidth * rateLeft);
        int y = (int) (screenHeight * rateTop);
        Window window = getWindow();

        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.x = x;
        layoutParam.y = y;
        window.setAttributes(layoutParam);
        window.setLayout(width, height);
        // Loading starts on every show, so showing again reloads the URL and brings the spinner
        // back.
        setVideo();
    }

    public void dismiss() {
        // The spinner lives in the activity's window, so closing this dialog alone would leave it
        // on screen.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.dismiss();
    }
}
