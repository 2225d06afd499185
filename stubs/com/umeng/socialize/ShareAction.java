// Stand-in for the Umeng share SDK's share request (com.umeng.socialize.ShareAction, not served).
// share() hands the content to the platform's app only if a test marked it installed
// (UMShareAPI.setInstalled); then the content is recorded in `sent` and the listener hears onResult.
// Otherwise the listener hears onError: the platform's app is not installed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {
    /** What the platform apps received, one line a share: platform, then the content. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener listener = this.listener;
        final boolean delivered = UMShareAPI.installed(platform);
        if (delivered) sent.add(platform + " " + media);
        UMShareAPI.postToMain(() -> {
            if (listener == null) return;
            listener.onStart(platform);
            if (delivered) listener.onResult(platform);
            else listener.onError(platform, UMShareAPI.notInstalled(platform));
        });
    }
}
