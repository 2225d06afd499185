// Stand-in for the Umeng share SDK's options (com.umeng.socialize.UMShareConfig, not served):
// holds the options the app sets before handing them to UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {
    public static final int AUTH_TYPE_SSO = 1;

    private boolean needAuthOnGetUserInfo;
    private int sinaAuthType;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }

    public void setSinaAuthType(int authType) {
        sinaAuthType = authType;
    }
}
