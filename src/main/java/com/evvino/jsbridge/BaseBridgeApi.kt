/*
 * Base for bridge modules; its companion builds the object a WebView exposes to JavaScript, which
 * parses each JSON call and routes it through JSBridge.
 */
package com.evvino.jsbridge

import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.evvino.jsbridge.bean.JSRequest

open class BaseBridgeApi {
    companion object {

        @JvmStatic
        fun getModuleObj(bridge: JSBridge, moduleName:String): Any {
            return object: Any() {
                /**
                 * Only methods carrying this annotation can be called by page scripts.
                 */
                @JavascriptInterface
                fun open(json: String) {
                    // The json must match the JSRequest fields; the request's method name selects
                    // the handler.
                    val param = Gson().fromJson(json, JSRequest::class.java)
                    bridge.invokeMethod(moduleName, param)
                }
            }
        }
    }



}
