/*
 * Holds static fields that other code sets and reads, and has no logic of its own.
 */
package common;

import android.app.Activity;

/**
 * 用来缓存外部混编webview的native字段
 */
public class NativeModule_DataCache {



    public static Activity webviewActivity;
    public static String access_token;
    public static String salt;
    public static String competitionCode;




}
