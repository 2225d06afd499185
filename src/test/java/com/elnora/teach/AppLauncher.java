package com.elnora.teach;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import common.APIEvent;
import common.NativeModule_HttpApi;

/**
 * The start command (README): Robolectric hosts the app, which starts as Android starts it, and
 * the engine stand-in plays the game file given as -Dgame, printing each call and what the game hears.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // a request of the app's that the example game answers with httpResp-1
        NativeModule_HttpApi.sendJSApi("https://api.example.org/user", "{}", "GET", "1", new APIEvent() {
            @Override
            public void exec(String json) {
                System.out.println("app got httpResp-1: " + json);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("gameUrl", System.getProperty("game", "example/game.calls"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < Integer.getInteger("seconds", 5) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        main.pause().stop().destroy();
    }
}
