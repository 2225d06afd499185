/*
 * Runs authV2 with authInfo on a new thread, because the call blocks until authorisation ends and
 * returns its result map. The map is turned into JSON and posted through JSBridge's main-thread
 * handler to NativeModule.alipayAuthBack.
 */
package com.elnora.teach.auth;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.elnora.teach.JSBridge;

import java.util.Map;

import common.NativeModule;

/**
 * 支付宝授权：在子线程调起授权，结果（支付宝返回的 Map，转为 JSON）在主线程经 alipayAuthBack 回传给游戏。
 */
public class AuthUtils {

    public static void setAliAuth(final String authInfo, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                final Map<String, String> result = authTask.authV2(authInfo, true);
                JSBridge.m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeModule.alipayAuthBack(new Gson().toJson(result));
                    }
                });
            }
        }).start();
    }
}
