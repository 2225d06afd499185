/*
 * Checks app start and what the layaSplashShow, layaLoadFinished, enterGame and getCid calls send
 * to the game. reset() clears the static AppConstance deep link, pending push data and push token
 * state, since statics outlive each test. route() builds the exact routCfg RunJS line for an
 * already-encoded url, and clipboard() gives the system clipboard that enterGame reads for a
 * copied link.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.elnora.teach.application.MainApplication;
import com.elnora.teach.utils.AppConstance;
import com.elnora.teach.utils.UMHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import common.NativeModule;
import layaair.game.Market.GameEngine;

/** Start, splash, lifecycle, and what enterGame hands the game (routes, push, push token). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void reset() throws Exception {
        AppConstance.uri = null;
        AppConstance.pushCustomData = "";
        AppConstance.pushDeviceToken = "";
        AppConstance.isNeedPushDeviceToken = false;
    }

    private static String route(String url) {
        // The backslashes yield escaped quotes, because the JSON sits inside a single-quoted JS
        // string.
        return "RunJS NativeModule.sendToJS('{\\\"command\\\":\\\"routCfg\\\",\\\"data\\\":{\\\"url\\\":\\\"" + url + "\\\"}}')";
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void startsSplashAndEngineThenTellsTheLoadedGameOfForegroundAndBackground() {
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity activity = controller.get();
        // Launch sets the application instance and JSBridge's activity, and puts the engine's view
        // first in the content frame; the splash stays up until the game reports loaded.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.instance);
        assertEquals("yizhan", UMHelper.INSTANCE.getChannel());
        assertSame(activity, JSBridge.mMainActivity);
        assertSame(GameEngine.getInstance().game_plugin_get_view(),
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(MainActivity.mSplashDialog.isShowing());

        // Before layaLoadFinished, pause and resume send nothing to the game.
        controller.pause().resume();
        assertEquals(Arrays.asList(), TestApp.heard());

        // After layaLoadFinished the splash closes and isLoad is set; from then on each pause and
        // resume sends enterBackground and then enterForeground.
        TestApp.call("layaSplashShow []");
        TestApp.call("layaLoadFinished []");
        assertFalse(MainActivity.mSplashDialog.isShowing());
        assertTrue(activity.isLoad);
        controller.pause().resume();
        assertEquals(Arrays.asList(
                "RunJS NativeModule.sendToJS('{\"command\":\"enterBackground\",\"data\":\"\"}')",
                "RunJS NativeModule.sendToJS('{\"command\":\"enterForeground\",\"data\":\"\"}')"), TestApp.heard());
    }

    @Test
    public void enterGameRoutesACopiedLinkOnlyOnceAndLeavesOtherText() {
        TestApp.startMain();
        // Text with no link is neither routed nor cleared.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "no link here"));
        TestApp.call("enterGame []");
        assertEquals(Arrays.asList(), TestApp.heard());
        assertEquals("no link here", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // a stray % and an encoded space: decoded, space dropped, encoded once
        clipboard().setPrimaryClip(ClipData.newPlainText("", "Open (https://x.org/a?d=50%off&n=Lin%20Hai) now"));
        // The second call hears nothing because the first set the clipboard to empty. Trace: %20
        // becomes a space that is dropped, the lone % is kept, and then the URL is encoded once,
        // so : / ? = & % become %3A %2F %3F %3D %26 %25.
        TestApp.call("enterGame []");
        TestApp.call("enterGame []");
        assertEquals(Arrays.asList(route("https%3A%2F%2Fx.org%2Fa%3Fd%3D50%25off%26n%3DLinHai")), TestApp.heard());
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void enterGameRoutesTheDeepLinkAndHandsOnThePendingPush() {
        GameEngine.heard.clear();
        clipboard().clearPrimaryClip();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("gameUrl", "")
                .setData(Uri.parse("elnorateach://room?id=42&name=Lin%20Hai"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        // Set after launch; enterGame reads it at the moment it is called.
        AppConstance.pushCustomData = "{\"title\":\"Lin's lesson\"}";
        // The first call sends the route and then receviePush with the apostrophe escaped. The
        // second sends nothing, since uri is nulled and pushCustomData emptied after use.
        TestApp.call("enterGame []");
        TestApp.call("enterGame []");
        assertEquals(Arrays.asList(route("elnorateach%3A%2F%2Froom%3Fid%3D42%26name%3DLinHai"),
                "RunJS NativeModule.receviePush('{\\\"title\\\":\\\"Lin\\'s lesson\\\"}')"), TestApp.heard());
        assertNull(AppConstance.uri);
        assertEquals("", AppConstance.pushCustomData);

        // a link tapped while the app runs (singleTask) reaches the next enterGame
        GameEngine.heard.clear();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elnorateach://live")));
        TestApp.call("enterGame []");
        // Only the new link is heard; the push was already used.
        assertEquals(Arrays.asList(route("elnorateach%3A%2F%2Flive")), TestApp.heard());
    }

    @Test
    public void getCidWaitsForTheTokenOrUploadsIt() {
        TestApp.startMain();
        // With no token yet, getCid only sets isNeedPushDeviceToken. Once pushDeviceToken is set,
        // the next call uploads it via uploadcid.
        TestApp.call("getCid []");
        assertTrue(AppConstance.isNeedPushDeviceToken);
        assertEquals(Arrays.asList(), TestApp.heard());
        AppConstance.pushDeviceToken = "cid-1";
        TestApp.call("getCid []");
        assertEquals(Arrays.asList("RunJS NativeModule.uploadcid('cid-1')"), TestApp.heard());
    }
}
