// Stand-in for the Umeng share SDK's WeChat mini-program card (com.umeng.socialize.media.UMMin, not served):
// a fallback web url plus the mini-program's page path and user name (its original id).
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "UMMin{url=" + url + ", title=" + title + ", description=" + description
                + ", thumb=" + thumb + ", path=" + path + ", userName=" + userName + "}";
    }
}
