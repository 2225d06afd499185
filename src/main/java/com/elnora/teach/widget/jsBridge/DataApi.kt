/*
 * Bridge module whose static handler passes each collectionInvite request from the page straight
 * to NativeModule.methodFromWeb.
 */
package com.elnora.teach.widget.jsBridge

import android.app.Activity
import android.webkit.WebView

import com.evvino.jsbridge.BaseBridgeApi
import com.evvino.jsbridge.bean.JSRequest

import common.NativeModule

class DataApi:BaseBridgeApi() {
    /**
     * js调用初始调用方法
     */
    companion object {
        /**
         * Static with the (WebView, Activity, JSRequest) parameters that JSBridge.invokeMethod
         * passes.
         */
        @JvmStatic
        fun collectionInvite(webView: WebView, activity: Activity, param: JSRequest) {
            NativeModule.methodFromWeb(param)
        }
    }


}
