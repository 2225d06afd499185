package com.elnora.teach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import board.FakePl2303Board;
import common.APIEvent;
import common.NativeModule_HttpApi;

/**
 * The start command (README): Robolectric hosts the app, which starts as Android starts it, and
 * the engine stand-in plays the game file given as -Dgame, printing each call and what the game hears.
 * Between steps of the main looper's clock this does the host's part: it brings up the activities
 * the app starts, binds its services, moves the clock with real time, and prints what the host sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    // the task's activities: the top one resumed, the ones below paused
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        // a phone's storage, the board on the USB bus, and a bound service created as Android creates it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").mkdirs();
        shadowOf(app).setSystemService(Context.USB_SERVICE, FakePl2303Board.usbManager(app));
        System.setProperty("robolectric.bindRealServices", "true");
        // the user has allowed the permissions the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a request of the app's that the example game answers with httpResp-1
        NativeModule_HttpApi.sendJSApi("https://api.example.org/user", "{}", "GET", "1", new APIEvent() {
            @Override
            public void exec(String json) {
                System.out.println("app got httpResp-1: " + json);
            }
        });
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("gameUrl", System.getProperty("game", "example/game.calls"));
        // setup runs create, start and resume, so the first screen is the resumed top.
        screens.push(Robolectric.buildActivity(MainActivity.class, intent).setup());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        long clock = SystemClock.uptimeMillis();
        // Runs for -Dseconds, 5 by default.
        long end = start + Integer.getInteger("seconds", 5) * 1_000_000_000L;
        while (System.nanoTime() < end) {
            host();
            // the main looper's clock follows real time, in steps shorter than the game's frame
            long behind = clock + (System.nanoTime() - start) / 1_000_000 - SystemClock.uptimeMillis();
            if (behind > 0) looper.idleFor(Duration.ofMillis(Math.min(behind, 10)));
            else Thread.sleep(10);
        }
        // Only the top activity is resumed, so only it needs pausing; the rest are already paused.
        screens.pop().pause().stop().destroy();
        while (!screens.isEmpty()) screens.pop().stop().destroy();
        // Runs what the destroy calls posted.
        looper.idle();
    }

    /** What Android does for the app, between steps of the main looper's clock. */
    private void host() throws Exception {
        // Robolectric hands the started intents back last first
        List<Intent> started = new ArrayList<>();
        // Inserting at the front restores the order the app started them in.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, intent);
        for (Intent intent : started) {
            System.out.println("host starts: " + intent.toUri(0));
            ComponentName component = intent.getComponent();
            // Intents for other apps, such as the installer, are only printed.
            if (component == null || !component.getClassName().startsWith(app.getPackageName() + ".")) continue;
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // The current top is paused before the next activity comes up.
            screens.peek().pause();
            if (type == MainActivity.class) {
                // singleTask: the activities above it close, and it gets the intent
                while (screens.size() > 1) screens.pop().stop().destroy();
                screens.peek().newIntent(intent).resume();
            } else {
                screens.push(Robolectric.buildActivity(type, intent).setup());
            }
        }
        // The bottom activity is never removed here, so peek always has a screen.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        }
        // Comparing counts prints each toast once, even when several come between steps.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("host shows toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // dialogs persists across calls, so each dialog is printed once.
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("host shows dialog: " + shown.get(dialogs).getClass().getName());
        }
    }
}
