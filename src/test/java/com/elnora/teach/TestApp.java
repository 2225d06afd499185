package com.elnora.teach;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import common.NativeModule;
import layaair.game.Market.GameEngine;

/** Starts the app as Android does, with no game file, and reads what the game heard. */
public class TestApp {

    /** A fresh start: the game has not loaded yet (the flag is static, so it outlives a test). */
    public static ActivityController<MainActivity> startMain() {
        try {
            // jsLoadFinish is private and static, so reflection resets it before each start.
            Field loaded = NativeModule.class.getDeclaredField("jsLoadFinish");
            loaded.setAccessible(true);
            loaded.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GameEngine.heard.clear();
        // The empty gameUrl extra is what MainActivity is started with in every test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("gameUrl", "");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs one line of a game file, as the engine stand-in plays it. */
    public static Object call(String line) {
        Object result = GameEngine.play(line);
        // Runs tasks the call posted to the main looper, so their answers are in heard on return.
        idle();
        return result;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> heard() {
        // Background threads add to heard, so it is copied under its lock and callers iterate the
        // copy.
        synchronized (GameEngine.heard) {
            return new ArrayList<>(GameEngine.heard);
        }
    }

    /** Idles the main thread until the game hears a line that starts with prefix (5 s at most). */
    public static String waitFor(String prefix) throws InterruptedException {
        // 500 passes of 10 ms give about 5 s.
        for (int i = 0; i < 500; i++) {
            // Each pass idles so lines posted back to the main thread from background work are
            // delivered.
            idle();
            for (String line : heard()) {
                if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game never heard " + prefix + "; it heard " + heard());
    }
}
