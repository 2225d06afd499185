/*
 * Covers notification permission queries and settings navigation, analytics calls, and saving and
 * reading a file, each sent as a TestApp command to the main activity. Answers reach the game as
 * CallBackToJS lines in heard; started intents and activity results are read and delivered through
 * Robolectric's shadow of the activity.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Notification permission; analytics; files. */
@RunWith(RobolectricTestRunner.class)
public class NotifyAnalyticsFilesTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestApp.startMain().get();
    }

    /**
     * isHasNotifyPermission answers the NotificationManager's enabled flag as the text false or
     * true, read again on each call.
     */
    @Test
    public void tellsWhetherNotificationsAreAllowedAndOpensTheirSettings() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        TestApp.call("isHasNotifyPermission []");
        shadowOf(manager).setNotificationsEnabled(true);
        TestApp.call("isHasNotifyPermission []");
        assertEquals(Arrays.asList("CallBackToJS isHasNotifyPermission false", "CallBackToJS isHasNotifyPermission true"),
                TestApp.heard());

        // When the notification settings screen can be started, getNotifyPermission opens it for
        // this package through the APP_PACKAGE extra.
        TestApp.call("getNotifyPermission []");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.elnora.teach", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    /**
     * checkActivities(true) makes starting an intent with no resolving activity fail, and only the
     * app details intent is registered, so the app falls back to the details screen for
     * package:com.elnora.teach and answers nothing.
     */
    @Test
    public void notificationSettingsMissingOpensTheAppDetails() {
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.elnora.teach"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, info);
        TestApp.call("getNotifyPermission []");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.elnora.teach", started.getDataString());
        assertEquals(Arrays.asList(), TestApp.heard());
    }

    /**
     * Starting analytics and sending two events, one with JSON attributes and one with an empty
     * string, must neither throw nor answer the game.
     */
    @Test
    public void analyticsStartAndEventsRunWithoutError() {
        TestApp.call("initNativeData []");
        TestApp.call("sendMobEvent [\"enter_lobby\", \"{\\\"level\\\":\\\"5k\\\"}\"]");
        TestApp.call("sendMobEvent [\"leave_lobby\", \"\"]");
        assertEquals(Arrays.asList(), TestApp.heard());
    }

    @Test
    public void savesAFileAndReadsTheChosenOneBackToTheGame() throws Exception {
        // The JSON escape \n in the content arrives as a real newline, and the file is written by
        // name under the app's external files directory.
        TestApp.call("saveFile [\"kifu-1.sgf\", \"(;GM[1]SZ[19]\\n;B[pd];W[dp])\"]");
        File saved = new File(activity.getExternalFilesDir(null), "kifu-1.sgf");
        assertEquals("(;GM[1]SZ[19]\n;B[pd];W[dp])", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // readFile opens a content picker with request code 10000; a cancelled result sends
        // nothing, and an OK result carrying a URI sends the file's text back.
        TestApp.call("readFile []");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(10000, pick.requestCode);
        // cancelled: the game hears nothing
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(Arrays.asList(), TestApp.heard());

        // The picked file is the one saved above, so the answer carries the same text, newline
        // included.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        TestApp.idle();
        assertEquals(Arrays.asList("CallBackToJS readFile (;GM[1]SZ[19]\n;B[pd];W[dp])"), TestApp.heard());
    }
}
