/*
 * Checks the full-screen video page and the floating video dialogs the game opens. start() nulls
 * the static videoMap of dialogs by id and resets the last video URL and time, since statics
 * outlive a test. openVideo sends playVideo and builds VideoActivity from the intent it started.
 * reported() builds the mobileVideo line with a position in seconds, and playDialog reads the
 * dialog kept for an id.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.elnora.teach.utils.AppConstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import common.NativeMethodPlay;

/** Full-screen video and floating video. Screen 360x640 px, so landscape is 640 wide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class VideoTest {
    private static final String URL = "https://v.example.org/lesson.mp4";

    private MainActivity main;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(NativeMethodPlay.class, "videoMap", null);
        AppConstance.CURRENT_VIDEO_URL = "";
        AppConstance.CURRENT_VIDEO_TIME = 0;
        main = TestApp.startMain().get();
    }

    private ActivityController<VideoActivity> openVideo(String seconds) {
        TestApp.call("playVideo [\"" + URL + "\", \"" + seconds + "\"]");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the page to resumed, so its views and listeners exist when the test reads
        // them.
        return Robolectric.buildActivity(VideoActivity.class, started).setup();
    }

    private static String reported(int seconds) {
        return "RunJS NativeModule.sendToJS('{\"command\":\"mobileVideo\",\"data\":" + seconds + "}')";
    }

    private static VideoPlayDialog playDialog(String id) {
        java.util.Map<String, VideoPlayDialog> map = ReflectionHelpers.getStaticField(NativeMethodPlay.class, "videoMap");
        return map.get(id);
    }

    @Test
    public void playVideoSeeksAndBackReportsThePosition() {
        ActivityController<VideoActivity> video = openVideo("30");
        VideoView view = video.get().findViewById(R.id.id_video_view);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(URL, shadow.getVideoURIString());
        // Firing onPrepared starts playback at the requested 30 s, so the position reads 30000 ms.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(30000, view.getCurrentPosition());

        // Pressing back at 42000 ms finishes the page and reports 42 seconds.
        view.seekTo(42000);
        video.get().onBackPressed();
        assertTrue(video.get().isFinishing());
        assertTrue(TestApp.heard().contains(reported(42)));
        video.pause();

        // playVideoInfo answers the saved time only for the URL last played: 42 for that URL and 0
        // for any other.
        TestApp.call("playVideoInfo [\"" + URL + "\"]");
        TestApp.call("playVideoInfo [\"https://v.example.org/other.mp4\"]");
        assertEquals("CallBackToJS playVideoInfo {\"currentTime\":\"42\"}", TestApp.heard().get(TestApp.heard().size() - 2));
        assertEquals("CallBackToJS playVideoInfo {\"currentTime\":\"0\"}", TestApp.heard().get(TestApp.heard().size() - 1));
    }

    @Test
    public void backButtonAtTheEndReportsZero() {
        ActivityController<VideoActivity> video = openVideo("0");
        VideoView view = video.get().findViewById(R.id.id_video_view);
        // At 120000 of 120400 ms, the back button reports 0 rather than 120.
        shadowOf(view).setDuration(120400);
        view.seekTo(120000);
        video.get().findViewById(R.id.id_back).performClick();
        assertTrue(video.get().isFinishing());
        assertTrue(TestApp.heard().contains(reported(0)));
        // left before the video was prepared: the main screen's spinner goes with it
        video.pause().stop().destroy();
        // destroy dismissed the page's progressDialog, which is read here by reflection.
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(video.get(), "progressDialog")).isShowing());
    }

    @Test
    public void floatingVideoPlaysReportsItsTimeAndToggles() {
        // Sizes are fractions of the landscape 640x360 screen: 0.5 and 0.25 give 320x90, and 0.1
        // and 0.2 give x 64 and y 72. v1 is the id the dialog is kept under.
        TestApp.call("playVideoInDialog [\"" + URL + "\", 0.5, 0.25, 0.1, 0.2, \"v1\"]");
        VideoPlayDialog dialog = playDialog("v1");
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertArrayEquals(new int[]{320, 90, 64, 72}, new int[]{window.width, window.height, window.x, window.y});

        VideoView view = dialog.findViewById(R.id.id_video_view);
        assertEquals(URL, shadowOf(view).getVideoURIString());
        // As on a device, the VideoView owns the player it reports prepared.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
                // Fires at once with a 640x360 video size as soon as the listener is set.
                listener.onVideoSizeChanged(this, 640, 360);
            }
        };
        // Puts the player in the VideoView's private field so the view and the prepared callback
        // share one player.
        ReflectionHelpers.setField(view, "mMediaPlayer", player);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        // Preparing reports play to the game and shows the controls; hide() sets their container
        // to GONE.
        assertTrue(TestApp.heard().contains("CallBackToJS playVideoInDialog play"));
        View controls = dialog.findViewById(R.id.id_video_controller);
        MyMediaController controller = (MyMediaController) ((android.view.ViewGroup) controls).getChildAt(0);
        assertEquals(View.VISIBLE, controls.getVisibility());
        controller.hide();
        assertEquals(View.GONE, controls.getVisibility());

        view.seekTo(12500);
        // A known id answers the position in milliseconds, and an unknown one answers an empty
        // value.
        TestApp.call("getVideoCurrentTime [\"v1\"]");
        TestApp.call("getVideoCurrentTime [\"v2\"]");
        assertEquals("CallBackToJS getVideoCurrentTime 12500", TestApp.heard().get(TestApp.heard().size() - 2));
        assertEquals("CallBackToJS getVideoCurrentTime ", TestApp.heard().get(TestApp.heard().size() - 1));

        // hide and show toggle visibility while the dialog stays in videoMap.
        TestApp.call("videoDialogToogle [\"hide\", \"v1\"]");
        assertFalse(dialog.isShowing());
        TestApp.call("videoDialogToogle [\"show\", \"v1\"]");
        assertTrue(dialog.isShowing());
        // The same id reuses the dialog, resizes it to the full 640 width and shows its loading
        // spinner.
        TestApp.call("playVideoInDialog [\"" + URL + "\", 1, 1, 0, 0, \"v1\"]");
        assertEquals(dialog, playDialog("v1"));
        assertEquals(640, dialog.getWindow().getAttributes().width);
        ProgressDialog spinner = ReflectionHelpers.getField(dialog, "progressDialog");
        assertTrue(spinner.isShowing());
        TestApp.call("videoDialogToogle [\"hide\", \"v1\"]");   // hidden while loading: no spinner left
        assertFalse(spinner.isShowing());
        // After remove, the id answers empty, as if it had never been opened.
        TestApp.call("videoDialogToogle [\"remove\", \"v1\"]");
        TestApp.call("getVideoCurrentTime [\"v1\"]");
        assertEquals("CallBackToJS getVideoCurrentTime ", TestApp.heard().get(TestApp.heard().size() - 1));
    }
}
