/*
 * Plays the video at the URL passed in the launching Intent, with a spinner shown until the player
 * is prepared. It can start at a second offset taken from the same Intent. The URL and time are
 * copied into AppConstance statics, and onPause keeps the time current. When the user leaves
 * through the back arrow, the back button or key code 0, onBack sends the position in whole
 * seconds to the embedded JavaScript side through ConchJNI. The position is also saved across
 * recreation, rewound a little so playback resumes just before where it stopped.
 */
package com.elnora.teach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnora.teach.utils.AppConstance;
import com.umeng.analytics.MobclickAgent;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private VideoView videoView;
    private ImageView id_back;
    private ProgressDialog progressDialog;
    /**
     * Milliseconds to rewind when saving the position for recreation.
     */
    private static final int PLAY_RETURN = 2000;

    private MediaController controller;

    private String KEY_PLAY_POSITON = "paly_position";

    private String url = "";
    /**
     * Start offset in seconds; 0 means play from the beginning.
     */
    private int seekTo = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getData();
        initView();
        addListener();
        initVideo();
    }

    private void getData() {
        // A missing "url" extra leaves url null, and Uri.parse in initVideo then receives null.
        url = getIntent().getStringExtra("url");
        seekTo = getIntent().getIntExtra("seekTo",0);
        AppConstance.CURRENT_VIDEO_URL = url;
        AppConstance.CURRENT_VIDEO_TIME = seekTo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rewind only when more than 2000 ms have played: 5000 is saved as 3000, while 1500 stays
        // 1500, so the value never goes negative.
        int position = videoView.getCurrentPosition();
        if (position > PLAY_RETURN) {
            position = position - PLAY_RETURN;
        }
        outState.putInt(KEY_PLAY_POSITON, position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoView.seekTo(savedInstanceState.getInt(KEY_PLAY_POSITON));
    }

    private void initView() {
        // initView must run before addListener and initVideo, which both use these views.
        videoView = findViewById(R.id.id_video_view);
        id_back = findViewById(R.id.id_back);
    }

    private void addListener() {
        id_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so onBack can still read the player position on
                // the next line.
                VideoActivity.this.finish();
                onBack();
            }
        });
    }

    private void initVideo() {
        initDialog();
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        controller = new MediaController(this);
        controller.setAnchorView(videoView);
        controller.setKeepScreenOn(true);
        videoView.setMediaController(controller);
    }

    private void initDialog() {
        if (progressDialog == null) {
            // The dialog is built on the main game activity, not on this activity, and is created
            // once and reused.
            progressDialog = new ProgressDialog(JSBridge.mMainActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的样式
            progressDialog.setMessage("正在加载...");
            progressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        }
        progressDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key code 0 is handled here. It closes and reports the same way as the back arrow;
        // every other key gets the default handling.
        if (keyCode == 0) {
            VideoActivity.this.finish();
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Returning false lets the error go on to the default handling, which includes the
        // completion callback.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Playback starts before the seek. The offset is stored in seconds, so a seekTo of 90
        // becomes 90000 ms.
        videoView.start();
        if (seekTo != 0) {
            videoView.seekTo(seekTo * 1000);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    protected void onBack() {
        JSONObject jsonObject = new JSONObject();
        try {
            int duration = videoView.getDuration()/1000;
            int currentPosition = videoView.getCurrentPosition()/1000;
            // Both values are truncated to whole seconds. A 125.4 s video stopped at 125.0 s gives
            // 125 == 125, so 0 is reported, meaning watched to the end.
            int position = duration == currentPosition ? 0 : currentPosition;
            jsonObject.put("command", "mobileVideo");
            jsonObject.put("data", position);
            Log.d("mobileVideoBack", "mobileVideoBack");
            
            // The JSON text is embedded inside single quotes in a JavaScript call that runs in the
            // game engine.
            ConchJNI.RunJS("NativeModule.sendToJS('"+jsonObject.toString()+"')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the shared time in seconds, the same unit as the seekTo extra.
        AppConstance.CURRENT_VIDEO_TIME = videoView.getCurrentPosition()/1000;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is cancelled here in case neither onPrepared nor onError ran before the
        // activity closed.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }

}
