// Stand-in for the Umeng share SDK's web-link content (com.umeng.socialize.media.UMWeb, not served).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
