/*
 * Exercises payment and login commands: Alipay pay and auth, WeChat pay, and the channel login,
 * each sent through TestApp with the SDK classes' recorded requests and answers checked
 * afterwards. The before step clears the pay and auth answers and the signed-in user of every
 * SHARE_MEDIA value, so one test's setup cannot carry into the next.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import layaair.game.Market.GameEngine;

/** Pay and Alipay auth, third-party login. */
@RunWith(RobolectricTestRunner.class)
public class PayLoginTest {
    private MainActivity main;

    @Before
    public void start() {
        PayTask.setAnswer(null);
        AuthTask.setAnswer(null);
        for (SHARE_MEDIA m : SHARE_MEDIA.values()) UMShareAPI.setSignedInUser(m, null);
        main = TestApp.startMain().get();
    }

    @Test
    public void alipayPayAndAuthAnswerTheGame() throws Exception {
        // Type 0 passes the order string to PayTask, which records it; with no answer configured,
        // the result carries resultStatus 4000.
        TestApp.call("pay [\"order=1\", 0]");
        assertTrue(TestApp.waitFor("CallBackToJS pay ").contains("\"resultStatus\":\"4000\""));
        assertEquals("order=1", PayTask.orders.get(PayTask.orders.size() - 1));
        TestApp.call("alipayAuth [\"auth=1\"]");
        assertTrue(TestApp.waitFor("CallBackToJS alipayAuth ").contains("\"resultStatus\":\"4000\""));
        assertEquals("auth=1", AuthTask.requests.get(AuthTask.requests.size() - 1));
    }

    @Test
    public void weChatPayWithoutWeChatAndMalformedOrder() throws Exception {
        // Type 1 reads the order as WeChat JSON; without WeChat present, the user gets the toast
        // checked below.
        TestApp.call("pay [\"{\\\"appid\\\":\\\"a\\\",\\\"mch_id\\\":\\\"m\\\",\\\"prepay_id\\\":\\\"p\\\",\\\"package\\\":\\\"Sign=WXPay\\\","
                + "\\\"nonce_str\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\", 1]");
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // An order that is not JSON is reported on an "error pay: " line carrying the
        // JSONException.
        TestApp.call("pay [\"{not json\", 1]");
        assertTrue(TestApp.waitFor("error pay: ").startsWith("error pay: org.json.JSONException"));
    }

    @Test
    public void channelLoginAnswersRefusedFailedAndSignedIn() throws Exception {
        String event = "RunJS NativeModule.sendToJS('{\\\"command\\\":\\\"channelLoginEvent";
        Application app = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE denied, the login answers channelLoginEvent with code 1 and asks
        // for that permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TestApp.call("channelLogin [\"WEIXIN\"]");
        assertTrue(TestApp.waitFor(event).contains("\\\"code\\\":1"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears the heard lines so the next waitFor(event) finds the new answer instead of the
        // code 1 line above.
        GameEngine.heard.clear();
        TestApp.call("channelLogin [\"DOUYIN\"]"); // an unknown name signs in with QQ
        String error = TestApp.waitFor(event);
        assertTrue(error, error.contains("\\\"code\\\":2") && error.contains("QQ app is not installed"));

        // With a WEIXIN user signed in, the success event carries the map's uid as uid, the login
        // type, and its name as nickName.
        Map<String, String> user = new HashMap<>();
        user.put("uid", "openid-7");
        user.put("name", "Ann");
        UMShareAPI.setSignedInUser(SHARE_MEDIA.WEIXIN, user);
        TestApp.call("channelLogin [\"WEIXIN\"]");
        String ok = TestApp.waitFor("RunJS NativeModule.sendToJS('{\\\"command\\\":\\\"channelLoginSuccess");
        assertTrue(ok, ok.contains("\\\"uid\\\":\\\"openid-7\\\",\\\"type\\\":\\\"WEIXIN\\\",\\\"nickName\\\":\\\"Ann\\\""));
    }
}
