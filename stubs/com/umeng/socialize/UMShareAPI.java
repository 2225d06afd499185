// Stand-in for the Umeng share/login SDK entry (com.umeng.socialize.UMShareAPI, not served).
// No platform app is installed here: a sign-in (getPlatformInfo) or a share (ShareAction.share)
// reaches its listener as an error saying the platform's app is not installed, unless a test
// marks the app installed (setInstalled) or sets a signed-in user (setSignedInUser).
// Answers are posted to the main looper, as the real SDK answers asynchronously.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> signedInUsers = new EnumMap<>(SHARE_MEDIA.class);
    private static final Set<SHARE_MEDIA> installedApps = EnumSet.noneOf(SHARE_MEDIA.class);

    private UMShareConfig shareConfig;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** For tests: the user a sign-in on this platform answers with (e.g. "uid", "name"); null signs out. */
    public static synchronized void setSignedInUser(SHARE_MEDIA platform, Map<String, String> user) {
        if (user == null) signedInUsers.remove(platform);
        else signedInUsers.put(platform, new HashMap<>(user));
    }

    /** For tests: marks the platform's app installed (shares then succeed) or not. */
    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean installed) {
        if (installed) installedApps.add(app(platform));
        else installedApps.remove(app(platform));
    }

    // WeChat moments and favourites are served by the WeChat app.
    private static SHARE_MEDIA app(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE
                ? SHARE_MEDIA.WEIXIN : platform;
    }

    static synchronized boolean installed(SHARE_MEDIA platform) {
        return installedApps.contains(app(platform)) || signedInUsers.containsKey(platform);
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new Throwable("没有安装应用: the " + platform + " app is not installed");
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> user;
        synchronized (UMShareAPI.class) {
            Map<String, String> u = signedInUsers.get(platform);
            user = u == null ? null : new HashMap<>(u);
        }
        postToMain(() -> {
            listener.onStart(platform);
            if (user != null) listener.onComplete(platform, ACTION_GET_PROFILE, user);
            else listener.onError(platform, ACTION_GET_PROFILE, notInstalled(platform));
        });
    }

    /**
     * Kept but never read, so these options change no sign-in or share here.
     */
    public void setShareConfig(UMShareConfig config) {
        shareConfig = config;
    }

    /**
     * Empty: answers are posted directly, unlike the real SDK, which needs this call to deliver
     * results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
