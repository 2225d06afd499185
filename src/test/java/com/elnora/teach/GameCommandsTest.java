/*
 * Sends game commands to the main activity through TestApp and checks the platform effect each
 * leaves: a dial intent, clipboard contents, orientation, window flags and a toast. JSSendToNative
 * carries a JSON object whose command picks the action and whose data holds its arguments. The
 * HTTP test covers a round trip, where NativeModule_HttpApi keeps a pending callback in its static
 * events map until the game replies under a matching command.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import common.APIEvent;
import common.NativeModule_HttpApi;

/** The game's commands (dial, copy, http answers); screen control. */
@RunWith(RobolectricTestRunner.class)
public class GameCommandsTest {
    private MainActivity activity;

    /**
     * events is static and outlives a single test, so it is emptied to keep an earlier callback
     * from answering this test's reply.
     */
    @Before
    public void start() {
        activity = TestApp.startMain().get();
        NativeModule_HttpApi.events.clear();
    }

    @Test
    public void dialsAndCopiesWhatTheGameSends() {
        // The number is read from data.phoneNumber and becomes a tel: URI on an ACTION_DIAL
        // intent, which opens the dialler without placing the call.
        TestApp.call("JSSendToNative [{\"command\":\"callPhone\",\"data\":{\"phoneNumber\":\"10086\"}}]");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // the number under the wrong key: nothing dialled, nothing thrown at the game
        TestApp.call("JSSendToNative [{\"command\":\"callPhone\",\"data\":{\"phone\":\"10086\"}}]");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a command this app does not know: ignored
        TestApp.call("JSSendToNative [{\"command\":\"openDoor\",\"data\":{}}]");

        // The text is copied unchanged, brackets and link included; none of the commands in this
        // test answers the game, so heard stays empty.
        TestApp.call("JSSendToNative [{\"command\":\"copyText\",\"data\":{\"text\":\"Join (elnorateach://room?id=42)\"}}]");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Join (elnorateach://room?id=42)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Arrays.asList(), TestApp.heard());
    }

    /**
     * Request id "7" ties the two halves together: the outgoing request carries cmd 7, and the
     * reply command "httpResp-7" finds the waiting APIEvent, which receives the data object as a
     * JSON string and is then removed from events.
     */
    @Test
    public void httpAnswerReachesTheEventThatAskedOnce() {
        final String[] answer = {null};
        NativeModule_HttpApi.sendJSApi("https://api.example.org/user", "{\"id\":7}", "GET", "7", new APIEvent() {
            @Override
            public void exec(String json) {
                answer[0] = json;
            }
        });
        // the request as a script the game can run: inner quotes stay escaped inside the JSON
        assertEquals(Arrays.asList("RunJS NativeModule.sendToJS('{\\\"command\\\":\\\"httpReq\\\",\\\"data\\\":{"
                + "\\\"url\\\":\\\"https://api.example.org/user\\\",\\\"param\\\":\\\"{\\\\\\\"id\\\\\\\":7}\\\","
                + "\\\"method\\\":\\\"GET\\\",\\\"cmd\\\":\\\"7\\\"}}')"), TestApp.heard());

        TestApp.call("JSSendToNative [{\"command\":\"httpResp-7\",\"data\":{\"code\":0,\"nickname\":\"Lin\"}}]");
        assertEquals("{\"code\":0,\"nickname\":\"Lin\"}", answer[0]);
        assertFalse(NativeModule_HttpApi.events.containsKey("httpResp-7"));
    }

    @Test
    public void turnsLightsAndToastsTheScreen() {
        // The orientation commands take no arguments and set the requested orientation directly on
        // the activity.
        TestApp.call("landscapeScreen []");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        TestApp.call("verticalScreen []");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // screenLight takes the string "true" or "false" and sets or clears FLAG_KEEP_SCREEN_ON to
        // match.
        TestApp.call("screenLight [\"true\"]");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        TestApp.call("screenLight [\"false\"]");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TestApp.call("showToast [\"Welcome back\"]");
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
    }
}
