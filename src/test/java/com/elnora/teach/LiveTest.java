/*
 * Drives the live-class commands of NativeModuleLive through TestApp and inspects the RtcEngine it
 * creates, whose public fields record profile, role, channel, mute flags and video canvases, and
 * whose raise methods deliver remote events. Each test starts from a destroyed engine and reset
 * statics, then calls initLive before startLive. The video dialog is read by reflection and its
 * four containers are mapped to slots, so assertions compare which canvas view sits in the main
 * slot and each small one.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnora.teach.utils.AppConstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import common.NativeModuleLive;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

/** Live class. Screen 680x1000 px, so the landscape screen is 1000 x 680. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w680dp-h1000dp-port-mdpi")
public class LiveTest {
    /**
     * The teacher's uid as passed to initLive; the user joining with it is shown in the main slot.
     */
    private static final String TEACHER = "100";
    private MainActivity main;

    /**
     * NativeModuleLive keeps its state in static fields that survive from test to test, so each
     * non-final static is reset before the main activity starts: false for boolean, 0 for int, 0.0
     * for double and null for every other type.
     */
    @Before
    public void start() throws Exception {
        RtcEngine.destroy();
        for (Field f : NativeModuleLive.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == double.class ? (Object) 0.0 : null);
        }
        main = TestApp.startMain().get();
    }

    /**
     * Grants the permission set the live class checks, so initLive goes ahead without asking.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstance.LIVE_REQUESTED_PERMISSIONS);
    }

    /**
     * Sends initLive with channel "c1", the teacher uid, the role, a token, the flag 1 that the
     * audio-only test replaces with 0, the user's uid, and the four window fractions 0.25, 0.5,
     * 0.75 and 0.125.
     */
    private static void initLive(String role, String uid) {
        TestApp.call("initLive [\"c1\", \"" + TEACHER + "\", \"" + role + "\", \"tok\", 1, \"" + uid + "\", 0.25, 0.5, 0.75, 0.125]");
    }

    /**
     * Reads the private static videoDialog of NativeModuleLive by reflection.
     */
    private static VideoDialog dialog() {
        return ReflectionHelpers.getStaticField(NativeModuleLive.class, "videoDialog");
    }

    /** What the main slot and the three small ones show. */
    private static View[] slots() {
        // Index 0 is the main container and 1 to 3 the small ones; an empty container gives null,
        // so expected arrays can hold gaps.
        View[] views = new View[4];
        int[] ids = {R.id.id_video_container, R.id.id_video_first, R.id.id_video_second, R.id.id_video_third};
        for (int i = 0; i < 4; i++) {
            ViewGroup group = dialog().findViewById(ids[i]);
            views[i] = group.getChildCount() == 0 ? null : group.getChildAt(0);
        }
        return views;
    }

    /**
     * The last line heard, which is how the tests check the answer to the command just sent.
     */
    private static String last() {
        return TestApp.heard().get(TestApp.heard().size() - 1);
    }

    /**
     * Builds the expected remote state script; state("Audio", 100, 1, "[100]") gives RunJS
     * NativeModule.onRemoteAudioStateChanged('{"uid":100,"uids":[100],"state":1}').
     */
    private static String state(String kind, int uid, int state, String uids) {
        return "RunJS NativeModule.onRemote" + kind + "StateChanged('{\"uid\":" + uid + ",\"uids\":" + uids + ",\"state\":" + state + "}')";
    }

    /**
     * The teacher joins as host: the engine uses live broadcasting with the broadcaster role and
     * video on, the dialog is sized from the window fractions, and the local view takes the main
     * slot once startLive joins "c1".
     */
    @Test
    public void teacherGoesLiveInASizedDialogMutesHearsTheRoomAndLeaves() {
        grant();
        initLive("host", TEACHER);
        assertTrue(TestApp.heard().contains("CallBackToJS initLive OK"));
        RtcEngine engine = RtcEngine.getLastCreated();
        assertEquals(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING, engine.channelProfile);
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole);
        assertTrue(engine.videoEnabled);
        // 1000 x 680: width 0.25 -> 250, height 0.5 -> 340 (scale 1, top blank 35), at 750, 85 + 35.
        WindowManager.LayoutParams window = dialog().getWindow().getAttributes();
        // Values in order: window width, height, x and y, then the heights of the main container
        // and of the student area.
        assertArrayEquals(new int[]{250, 305, 750, 120, 175, 115}, new int[]{window.width, window.height, window.x, window.y,
                dialog().findViewById(R.id.id_video_container).getLayoutParams().height,
                dialog().findViewById(R.id.id_student).getLayoutParams().height});
        TestApp.call("isInitOk []");
        assertEquals("CallBackToJS isInitOk yes", last());
        TestApp.call("clickCheckPermission []");
        assertEquals("CallBackToJS clickCheckPermission OK", last());

        TestApp.call("startLive []");
        assertEquals("CallBackToJS startLive OK", last());
        assertEquals("c1", engine.channelName);
        assertEquals(engine.localCanvas.view, slots()[0]);

        // Muting the teacher's own audio is reported like a remote change: uid 100, state 1, and a
        // uids list holding only 100.
        TestApp.call("muteAudio [true]");
        assertTrue(TestApp.heard().contains("CallBackToJS muteAudio OK"));
        assertEquals(state("Audio", 100, 1, "[100]"), last());
        assertTrue(engine.localAudioMuted);
        TestApp.call("muteVideo [true]");
        assertTrue(TestApp.heard().contains("CallBackToJS muteVideo OK"));
        // Muted local video hides the main slot's view with INVISIBLE rather than removing it.
        assertTrue(engine.localVideoMuted && slots()[0].getVisibility() == View.INVISIBLE);

        // Remote uid 201 is not the teacher, so it takes the first small slot, and later reports
        // list both 100 and 201 in uids.
        engine.raiseUserJoined(201);
        assertEquals(engine.remoteCanvases.get(201).view, slots()[1]);
        engine.raiseUserMuteVideo(201, true);
        assertEquals(state("Video", 201, 1, "[100,201]"), last());
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.id_video_first).getVisibility());
        // Unmuting sends state 0, so the state field is 1 for muted and 0 for unmuted.
        engine.raiseUserMuteAudio(201, false);
        assertEquals(state("Audio", 201, 0, "[100,201]"), last());
        // Network quality is forwarded as a script carrying uid, txQuality and rxQuality in that
        // order.
        engine.raiseNetworkQuality(0, 1, 2);
        assertEquals("RunJS NativeModule.liveNetworkQuality('{\"uid\":0,\"txQuality\":1,\"rxQuality\":2}')", last());

        TestApp.call("hideVideoDialog []");
        assertFalse(dialog().isShowing());
        TestApp.call("showVideoDialog []");
        assertTrue(dialog().isShowing());

        // Leaving ends the channel, destroys the engine and hides the dialog, and isInitOk
        // afterwards answers no.
        TestApp.call("leaveChannel []");
        assertFalse(engine.inChannel);
        assertTrue(engine.destroyed);
        assertFalse(dialog().isShowing());
        TestApp.call("isInitOk []");
        assertEquals("CallBackToJS isInitOk no", last());
    }

    /**
     * Without the permissions, initLive asks for them with request code 10003 and creates no
     * engine; a startLive sent meanwhile answers with an empty value, and clickCheckPermission
     * asks again with the same code.
     */
    @Test
    public void refusedPermissionsAskWith10003AndTheGrantStartsTheWaitingLive() {
        RtcEngine before = RtcEngine.getLastCreated();
        initLive("host", TEACHER);
        assertEquals(10003, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(TestApp.heard().contains("CallBackToJS initLive OK"));
        assertEquals(before, RtcEngine.getLastCreated());
        TestApp.call("startLive []");
        assertEquals("CallBackToJS startLive ", last());
        TestApp.call("clickCheckPermission []");
        assertEquals(10003, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(TestApp.heard().contains("CallBackToJS clickCheckPermission OK"));

        // Granting and delivering the result for 10003 completes the earlier initLive and the
        // start that was waiting, on a new engine that is in the channel.
        grant();
        main.onRequestPermissionsResult(10003, AppConstance.LIVE_REQUESTED_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestApp.idle();
        assertTrue(TestApp.heard().contains("CallBackToJS initLive OK"));
        assertEquals("CallBackToJS startLive OK", last());
        assertTrue(RtcEngine.getLastCreated() != before && RtcEngine.getLastCreated().inChannel);
    }

    /**
     * The student starts in the audience: mute commands get the refusal text until he is on the
     * mic, and mic changes made before startLive switch the engine role but send no OK answer.
     */
    @Test
    public void studentMustBeOnMicToMuteAndRoleChangesAreHeardOnlyAfterJoin() {
        grant();
        TestApp.call("muteAudio [true]");
        assertEquals("CallBackToJS muteAudio 用户未上麦", last());
        initLive("audience", "300");
        RtcEngine engine = RtcEngine.getLastCreated();
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, engine.clientRole);
        // Before joining, going on the mic already changes the engine's client role to
        // broadcaster.
        TestApp.call("studentOnMic []");
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole);
        TestApp.call("studentOffMic []");
        assertFalse(TestApp.heard().toString().contains("Mic OK"));

        // Joined as audience, no local canvas is set up and both mute commands are refused,
        // leaving the engine unmuted.
        TestApp.call("startLive []");
        assertNull(engine.localCanvas);
        TestApp.call("muteAudio [true]");
        assertEquals("CallBackToJS muteAudio 用户未上麦", last());
        TestApp.call("muteVideo [true]");
        assertEquals("CallBackToJS muteVideo 用户未上麦", last());
        assertFalse(engine.localAudioMuted || engine.localVideoMuted);

        // On the mic, the student's own view takes the first small slot, as slot 0 is kept for the
        // teacher.
        TestApp.call("studentOnMic []");
        assertEquals("CallBackToJS studentOnMic OK", last());
        assertEquals(engine.localCanvas.view, slots()[1]);
        TestApp.call("muteAudio [true]");
        assertTrue(TestApp.heard().contains("CallBackToJS muteAudio OK") && engine.localAudioMuted);
        // Going off the mic reports uid 300's video as state 1 with an empty uids list and empties
        // the first small slot.
        TestApp.call("studentOffMic []");
        assertTrue(TestApp.heard().contains("CallBackToJS studentOffMic OK"));
        assertTrue(TestApp.heard().contains(state("Video", 300, 1, "[]")));
        assertNull(slots()[1]);
    }

    /**
     * The fifth initLive argument is 0 here instead of 1: going on the mic still answers OK, but
     * no local video canvas is created.
     */
    @Test
    public void audioOnlyStudentIsToldHeIsOnMic() {
        grant();
        TestApp.call("initLive [\"c1\", \"" + TEACHER + "\", \"audience\", \"tok\", 0, \"300\", 0.25, 0.5, 0.75, 0.125]");
        TestApp.call("startLive []");
        TestApp.call("studentOnMic []");
        assertEquals("CallBackToJS studentOnMic OK", last());
        assertNull(RtcEngine.getLastCreated().localCanvas);
    }

    /**
     * Remote users fill the small slots in join order while the main slot waits for teacher uid
     * 100; uid 100000001 gets no canvas at all.
     */
    @Test
    public void teacherTakesTheMainSlotAndOthersFillTheSmallOnesInOrder() {
        grant();
        initLive("audience", "300");
        TestApp.call("startLive []");
        RtcEngine engine = RtcEngine.getLastCreated();
        engine.raiseUserJoined(200);
        engine.raiseUserJoined(201);
        View s200 = engine.remoteCanvases.get(200).view;
        View s201 = engine.remoteCanvases.get(201).view;
        assertArrayEquals(new View[]{null, s200, s201, null}, slots());
        engine.raiseUserJoined(100);
        engine.raiseUserJoined(100000001);
        assertArrayEquals(new View[]{engine.remoteCanvases.get(100).view, s200, s201, null}, slots());
        assertFalse(engine.remoteCanvases.containsKey(100000001));
        // When 200 goes offline, 201 moves up to the first small slot, and 200's video and audio
        // are both reported as state 1, video first, with the remaining uids [100,201].
        engine.raiseUserOffline(200, 0);
        assertArrayEquals(new View[]{engine.remoteCanvases.get(100).view, s201, null, null}, slots());
        assertTrue(TestApp.heard().contains(state("Video", 200, 1, "[100,201]")));
        assertEquals(state("Audio", 200, 1, "[100,201]"), last());
    }
}
