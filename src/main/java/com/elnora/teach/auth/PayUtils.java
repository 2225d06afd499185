/*
 * Runs payV2 with orderInfo on a new thread, because the call blocks until payment ends, using
 * JSBridge.mMainActivity as its activity. The result map is posted as JSON to the game's pay
 * callback on the main thread.
 */
package com.elnora.teach.auth;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.elnora.teach.JSBridge;

import java.util.Map;

import common.NativeModule;
import layaair.game.browser.ExportJavaFunction;

/**
 * 支付宝支付：在子线程调起支付，结果（支付宝返回的 Map，转为 JSON）在主线程回传给游戏的 pay。
 */
public class PayUtils {

    public static void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(JSBridge.mMainActivity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                JSBridge.m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ExportJavaFunction.CallBackToJS(NativeModule.class, "pay", new Gson().toJson(result));
                    }
                });
            }
        }).start();
    }
}
