/*
 * Robolectric tests of sharing, both from a web page's share sheet and from game bridge calls. The
 * sheet is a "ShareBottomDialog" fragment. Its platform icons depend on where it was opened, and a
 * link for a known page addressed to WeChat friends becomes a mini-program card built from the
 * share config JSON. Each test starts from a reset state: no bound web page, an empty sent list,
 * an empty config, every platform uninstalled and signed out, and a fresh main activity. Results
 * are read from ShareAction.sent strings, the latest toast, requested permissions and whether the
 * sheet's dialog still exists.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.elnora.teach.activity.WebViewActivity;
import com.elnora.teach.utils.ShareUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Sharing from the game (shareLink) and from a web page's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity main;

    @Before
    public void start() {
        // This static field is shared across tests, so clearing it makes the "no page open" case
        // of nativeUIShare start with no page.
        JSBridge.mWebActivity = null;
        ShareAction.sent.clear();
        ShareUtil.Companion.setShareConfigJson("{}");
        // Every platform starts uninstalled with no signed-in user, so each test installs only the
        // platforms its case needs.
        for (SHARE_MEDIA p : SHARE_MEDIA.values()) {
            UMShareAPI.setInstalled(p, false);
            UMShareAPI.setSignedInUser(p, null);
        }
        main = TestApp.startMain().get();
        // The empty loop takes every queued started-activity intent until null, so later checks
        // see only what the test itself starts.
        while (WebPageTest.apps().getNextStartedActivity() != null) { }
    }

    /**
     * Idles first so a sheet just shown or just dismissed has settled, then returns null when the
     * fragment is gone; tests use null to mean the sheet closed.
     */
    private static Dialog sheet(WebViewActivity web) {
        TestApp.idle();
        DialogFragment f = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("ShareBottomDialog");
        return f == null ? null : f.getDialog();
    }

    private static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void pageShareButtonOpensTheSheetAndSharesToTheChosenPlatform() {
        // The page's own share button shows WeChat and QQ but hides Moments (ivCircle) and Weibo
        // (ivWeibo).
        WebViewActivity web = WebPageTest.openWeb("https://example.org/p.html", "Lesson");
        web.findViewById(R.id.imgShare).performClick();
        Dialog d = sheet(web);
        assertEquals(View.VISIBLE, visibility(d, R.id.ivWeChat));
        assertEquals(View.VISIBLE, visibility(d, R.id.ivQQ));
        assertEquals(View.GONE, visibility(d, R.id.ivCircle));
        assertEquals(View.GONE, visibility(d, R.id.ivWeibo));

        // WeChat is not installed, so the tap shows the install toast, sends nothing and still
        // dismisses the sheet.
        d.findViewById(R.id.ivWeChat).performClick();
        TestApp.idle();
        assertEquals("安装微信，与好友分享弈智学堂精彩内容", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareAction.sent.isEmpty());
        assertNull(sheet(web));

        // Once installed, WeChat gets a plain web link with a fixed prefix before the page title
        // "Lesson" and a one-space description; the thumb ends in a resource id, so only the
        // prefix is compared.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        web.findViewById(R.id.imgShare).performClick();
        sheet(web).findViewById(R.id.ivWeChat).performClick();
        TestApp.idle();
        assertEquals(1, ShareAction.sent.size());
        assertTrue(ShareAction.sent.get(0), ShareAction.sent.get(0).startsWith(
                "WEIXIN UMWeb{url=https://example.org/p.html, title=弈智学堂：Lesson, description= , thumb=res:"));
    }

    @Test
    public void nativeUIShareUsesTheOpenPageAndQqNeedsStorage() {
        // The fourth argument is a comma-separated list of platforms for the sheet; with no web
        // page open the call produces nothing heard back.
        TestApp.call("nativeUIShare [\"https://example.org/n.html\", \"N\", \"\", \"SINA,CIRCLE\"]");
        assertFalse(TestApp.heard().toString().contains("nativeUIShare")); // no page open: nothing happens

        WebViewActivity web = WebPageTest.openWeb("https://example.org/p.html", "Lesson");
        // Now only the listed platforms show: SINA turns on ivWeibo and CIRCLE turns on ivCircle,
        // while WeChat stays hidden; link and title come from the call's arguments, not the open
        // page.
        TestApp.call("nativeUIShare [\"https://example.org/n.html\", \"N\", \"\", \"SINA,CIRCLE,QQ\"]");
        Dialog d = sheet(web);
        assertEquals(View.VISIBLE, visibility(d, R.id.ivWeibo));
        assertEquals(View.VISIBLE, visibility(d, R.id.ivCircle));
        assertEquals(View.GONE, visibility(d, R.id.ivWeChat));

        // QQ without storage permission asks for it and keeps the sheet open.
        d.findViewById(R.id.ivQQ).performClick();
        assertEquals(STORAGE, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(sheet(web));

        // The same dialog reference d is clicked again, which works only because the first QQ tap
        // left the sheet open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        UMShareAPI.setInstalled(SHARE_MEDIA.QQ, true);
        d.findViewById(R.id.ivQQ).performClick();
        TestApp.idle();
        // The hex resource id of the thumb is cut off so the rest can be compared exactly; the
        // title "N" is not prefixed and the empty description arrives as one space.
        assertEquals("QQ UMWeb{url=https://example.org/n.html, title=N, description= , thumb=res:",
                ShareAction.sent.get(0).replaceAll("res:[0-9a-f]+}", "res:"));
        assertNull(sheet(web));
    }

    @Test
    public void shareLinkFromTheGameNeedsStorageThenSharesWithoutTheSheet() {
        // From the game the permission request goes to the main activity, and without storage
        // nothing is shared.
        TestApp.call("shareLink [\"https://example.org/a.html\", \"T\", \"D\", \"QQ\"]");
        assertEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShareAction.sent.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With storage granted but QQ uninstalled, the call ends at QQ's install toast instead.
        TestApp.call("shareLink [\"https://example.org/a.html\", \"T\", \"D\", \"QQ\"]");
        assertEquals("安装QQ，与好友分享弈智学堂精彩内容", ShadowToast.getTextOfLatestToast());

        UMShareAPI.setInstalled(SHARE_MEDIA.SINA, true);
        // An installed platform is shared to straight away with no sheet, and title "T" and
        // description "D" pass through unchanged.
        TestApp.call("shareLink [\"https://example.org/a.html\", \"T\", \"D\", \"SINA\"]");
        assertTrue(ShareAction.sent.get(0), ShareAction.sent.get(0).startsWith(
                "SINA UMWeb{url=https://example.org/a.html, title=T, description=D, thumb=res:"));
    }

    /** getShareConfig: which page addresses become a WeChat mini-program card, and its path. */
    @Test
    public void weChatSharesOfKnownPagesBecomeMiniProgramCards() throws Exception {
        // The config's id becomes the card's userName, path is the base of its path, and an empty
        // thumb shows as thumb=null.
        String conf = "{\"id\":\"gh_1\",\"path\":\"pages/p?from=app\",\"thumb\":\"\"}";
        ShareUtil.Companion.setShareConfigJson("{\"news\":" + conf + ",\"game\":" + conf + ",\"match\":" + conf
                + ",\"chessbook\":" + conf + ",\"live\":" + conf + ",\"invite\":" + conf
                + ",\"friend\":{\"id\":\"gh_2\",\"path\":\"f\",\"thumb\":\"https://t/i.png\"}}");
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        String host = "https://h.cn";
        // Each row holds a page path under the host, then the query pairs the card path must
        // contain; for example "/match/i/st2/m9.html" must yield st=2 and matchId=m9.
        String[][] cases = {
                {"/news/12.html", "newsId=12"},
                {"/game/g7/3.html", "gameId=g7", "type=3"},
                {"/match/i/st2/m9.html", "st=2", "matchId=m9"},
                {"/chessbook/b1/4.html", "bookId=b1"},
                {"/live/l5/2.html", "gameId=l5", "type=2"},
                {"/invite/p1.html", "playerId=p1"},
        };
        for (String[] testCase : cases) {
            String card = shareWeChat(host + testCase[0], SHARE_MEDIA.WEIXIN);
            assertTrue(card, card.startsWith("WEIXIN UMMin{url=" + host + testCase[0] + ", title=T, description=D, thumb=null, path=pages/p?from=app&"));
            assertTrue(card, card.endsWith(", userName=gh_1}"));
            for (int i = 1; i < testCase.length; i++) assertTrue(card, card.contains("&" + testCase[i]));
            assertTrue(card, card.contains("&url=" + URLEncoder.encode(host + testCase[0], "UTF-8")));
            // This counts the pieces split on "&" to prove the path holds the listed pairs plus
            // url and nothing else. For news the path is "pages/p?from=app&newsId=12&url=…", which
            // has two ampersands, so the split gives 3 pieces, minus one is 2, the row length.
            assertEquals(card, testCase.length, card.split("&").length - 1);
        }
        String friend = shareWeChat(host + "/friend/p2.html", SHARE_MEDIA.WEIXIN);
        // a path with no query yet gets one
        assertTrue(friend, friend.matches(".*thumb=https://t/i\\.png, path=f\\?(playerId=p2&url=[^&?]*|url=[^&?]*&playerId=p2), userName=gh_2}"));

        // Plain links: not WeChat friends, other schemes, unknown pages, links URI rejects, pages
        // without config.
        assertTrue(shareWeChat(host + "/news/12.html", SHARE_MEDIA.WEIXIN_CIRCLE).startsWith("WEIXIN_CIRCLE UMWeb{"));
        assertTrue(shareWeChat("ftp://h.cn/news/12.html", SHARE_MEDIA.WEIXIN).startsWith("WEIXIN UMWeb{"));
        assertTrue(shareWeChat(host + "/other/12.html", SHARE_MEDIA.WEIXIN).startsWith("WEIXIN UMWeb{"));
        assertTrue(shareWeChat(host + "/news/1 2.html", SHARE_MEDIA.WEIXIN).startsWith("WEIXIN UMWeb{"));
        // Once the config keeps only "game", a news page falls back to a plain link.
        ShareUtil.Companion.setShareConfigJson("{\"game\":" + conf + "}");
        assertTrue(shareWeChat(host + "/news/12.html", SHARE_MEDIA.WEIXIN).startsWith("WEIXIN UMWeb{"));
    }

    /**
     * Clears the list, shares without a sheet, idles, and returns the first recorded share.
     */
    private String shareWeChat(String url, SHARE_MEDIA media) {
        ShareAction.sent.clear();
        ShareUtil.Companion.getInstance().shareLinkWithoutDisplay(main, url, "T", "D", media);
        TestApp.idle();
        return ShareAction.sent.get(0);
    }
}
