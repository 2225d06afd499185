package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnora.teach.activity.WebViewActivity;
import com.elnora.teach.utils.widget.CommonTitleBar;

import common.NativeModule_DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;

/** Web pages opened by the game, their JS bridge, and the page's navigation. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String ANSWER = "javascript:JSBridge.handleMessageFromNative(";

    @Before
    public void start() {
        JSBridge.mWebActivity = null;
        NativeModule_DataCache.webviewActivity = null;
        TestApp.startMain();
        while (apps().getNextStartedActivity() != null) { }
    }

    static ShadowApplication apps() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The game calls openWeb; Android starts the page from the intent it sent. */
    static WebViewActivity openWeb(String url, String title) {
        TestApp.call("openWeb [\"" + url + "\", \"" + title + "\"]");
        Intent intent = apps().getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** What a page's script does: ModuleName.open(json). */
    static void page(WebViewActivity web, String module, String json) throws Exception {
        Object api = shadowOf(web.getWebView()).getJavascriptInterface(module);
        Method open = api.getClass().getMethod("open", String.class);
        open.setAccessible(true);
        open.invoke(api, json);
        TestApp.idle();
    }

    static String answer(WebViewActivity web) {
        return shadowOf(web.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void openWebLoadsThePageAndThePagesCallsReachTheGame() throws Exception {
        WebViewActivity web = openWeb("https://example.org/p.html", "Lesson");
        assertEquals("https://example.org/p.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertTrue(web.getWebView().getSettings().getJavaScriptEnabled());
        assertEquals(web, JSBridge.mWebActivity);

        page(web, "DataApi", "{\"requestId\":\"7\",\"method\":\"collectionInvite\",\"data\":\"{\\\"id\\\":\\\"g'1\\\"}\"}");
        assertEquals("RunJS NativeModule.methodFromWeb('{\\\"requestId\\\":\\\"7\\\",\\\"method\\\":"
                + "\\\"collectionInvite\\\",\\\"data\\\":{\\\"id\\\":\\\"g\\\\u00271\\\"}}')",
                TestApp.waitFor("RunJS NativeModule.methodFromWeb"));

        page(web, "CommonApi", "{\"requestId\":\"8\",\"method\":\"isJSFunctionSupported\","
                + "\"data\":\"{\\\"module\\\":\\\"DataApi\\\",\\\"method\\\":\\\"collectionInvite\\\"}\"}");
        assertEquals(ANSWER + "{\"requestId\":\"8\",\"resultCode\":1,\"data\":\"{\\\"result\\\":true}\"});", answer(web));
    }

    @Test
    public void bridgeAnswersFailuresAndWhatItSupports() throws Exception {
        WebViewActivity web = openWeb("https://example.org/p.html", "Lesson");
        page(web, "CommonApi", "{\"requestId\":\"1\",\"method\":\"nope\",\"data\":\"{}\"}");
        assertEquals(ANSWER + "{\"requestId\":\"1\",\"resultCode\":-1,\"msg\":\"method not found\"});", answer(web));
        page(web, "CommonApi", "null");
        assertEquals(ANSWER + "{\"requestId\":\"0\",\"resultCode\":-1,\"msg\":\"param should not be null\"});", answer(web));
        page(web, "CommonApi", "{\"requestId\":\"2\",\"method\":\"toast\",\"data\":\"{}\"}");
        assertTrue(answer(web).startsWith(ANSWER + "{\"requestId\":\"2\",\"resultCode\":-1,\"msg\":\"method execute error"));

        String[][] asks = {{"DataApi", "nope", "false"}, {"NoApi", "open", "false"}, {"CommonApi", "toast", "true"}};
        for (String[] ask : asks) {
            page(web, "CommonApi", "{\"requestId\":\"3\",\"method\":\"isJSFunctionSupported\",\"data\":"
                    + "\"{\\\"module\\\":\\\"" + ask[0] + "\\\",\\\"method\\\":\\\"" + ask[1] + "\\\"}\"}");
            assertTrue(answer(web), answer(web).contains("{\\\"result\\\":" + ask[2] + "}"));
        }
        page(web, "CommonApi", "{\"requestId\":\"4\",\"method\":\"allJSFunction\",\"data\":\"{\\\"module\\\":\\\"DataApi\\\"}\"}");
        assertTrue(answer(web), answer(web).contains("{\\\"name\\\":\\\"collectionInvite\\\"}"));

        page(web, "CommonApi", "{\"requestId\":\"5\",\"method\":\"goBack\",\"data\":\"{}\"}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageNavigation() throws Exception {
        WebViewActivity web = openWeb("https://example.org/p.html", "Lesson");
        // hideWeb: back to the game screen; openBrowser: the system browser.
        TestApp.call("hideWeb []");
        assertEquals(MainActivity.class.getName(), apps().getNextStartedActivity().getComponent().getClassName());
        TestApp.call("openBrowser [\"https://example.org/b\"]");
        Intent view = apps().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/b", view.getDataString());

        // Without TOP the title bar is hidden; the bottom bar's back closes the page.
        assertEquals(View.GONE, web.findViewById(R.id.layHead).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layBottomBar).getVisibility());
        web.findViewById(R.id.layBack).performClick();
        assertTrue(web.isFinishing());
        assertNull(apps().getNextStartedActivity());

        // TOP shows the title bar with the title, BOTTOM=false hides the bottom bar;
        // ADD_BACK_STACK makes back lead to MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", "https://example.org/q.html").putExtra("TITLE", "Top")
                .putExtra("TOP", true).putExtra("BOTTOM", false).putExtra("ADD_BACK_STACK", true);
        WebViewActivity top = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, top.findViewById(R.id.layHead).getVisibility());
        assertEquals("Top", ((CommonTitleBar) top.findViewById(R.id.layHead)).getCenterTextView().getText().toString());
        assertEquals(View.GONE, top.findViewById(R.id.layBottomBar).getVisibility());
        top.onBackPressed();
        assertTrue(top.isFinishing());
        assertEquals(MainActivity.class.getName(), apps().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesThePage() {
        WebViewActivity web = openWeb("https://example.org/p.html", "Lesson");
        TestApp.idle();
        swipe(web, 100);
        assertFalse(web.isFinishing());
        swipe(web, 2);
        assertTrue(web.isFinishing());
    }

    private static void swipe(WebViewActivity web, float fromX) {
        View decor = web.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, fromX + 30, fromX + 120, fromX + 200, fromX + 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, actions[i], xs[i], 200, 0);
            decor.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
