// Stand-in for the Umeng share SDK's image content (com.umeng.socialize.media.UMImage, not served):
// an image given as an app resource or as a url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String source;

    public UMImage(Context context, int resId) {
        source = "res:" + Integer.toHexString(resId);
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return source;
    }
}
