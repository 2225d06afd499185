/*
 * Returns a JSResult to the page by serialising it to JSON and running a javascript: call to
 * JSBridge.handleMessageFromNative with it.
 */
package com.evvino.jsbridge

import android.os.Build
import android.webkit.WebView

import com.google.gson.Gson
import com.evvino.jsbridge.bean.JSResult

class Callback {


    companion object {

        private const val JS_FUNCTION = "javascript:JSBridge.handleMessageFromNative(%s);"

        fun send(webView: WebView, result: JSResult) {
            val js = String.format(JS_FUNCTION, Gson().toJson(result))
            callJS(webView, js)
        }

        private fun callJS(webView: WebView, js: String) {
            // evaluateJavascript exists only from KITKAT; older devices run the same javascript:
            // URL through loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null)
            } else {
                webView.loadUrl(js)
            }
        }
    }
}
