// Stand-in for the Umeng share SDK's platform keys (com.umeng.socialize.PlatformConfig, not served):
// keeps the WeChat app id/secret and file-provider authority the app sets.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinAppId;
    public static String weixinAppSecret;
    public static String wxFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
