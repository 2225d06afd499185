/*
 * Connects a WebView to native handler classes. Construction turns on JavaScript and registers
 * CommonApi. Registering records a class's public or static methods by name in a static map and
 * adds that class's interface object to the WebView under its simple name. A page call to
 * <name>.open(json) reaches invokeMethod, which looks up the module and method, runs the method on
 * the UI thread and sends any failure back through Callback.
 */
package com.evvino.jsbridge

import android.app.Activity
import android.util.Log
import android.webkit.WebView

import com.evvino.jsbridge.api.CommonApi
import com.evvino.jsbridge.bean.JSRequest
import com.evvino.jsbridge.bean.JSResult

import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.HashMap

class JSBridge(val webView: WebView, val activity: Activity) {
    companion object {
        /**
         * Keyed by class simple name and shared by every JSBridge instance; registering another
         * class with the same simple name replaces the earlier entry.
         */
        val exposedMethods: MutableMap<String, Map<String, Method>> = HashMap()
    }

    init {
        webView.settings.javaScriptEnabled = true
        register(CommonApi::class.java)
    }

    fun register(clazz: Class<out BaseBridgeApi>) {
        try {
            val name = clazz.simpleName
            exposedMethods[name] = getAllMethods(clazz)
            val method = clazz.getMethod("getModuleObj", JSBridge::class.java, String::class.java)
            // Invoked with a null receiver, so getModuleObj must resolve to a static method; the
            // returned object sends calls back to this instance.
            val jsModuleObj = method.invoke(null, this, name)
            webView.addJavascriptInterface(jsModuleObj, name)
        } catch (e: Exception) {
            Log.e("JSBridge", "error: ${e.message}")
        }
    }

    private fun getAllMethods(clazz: Class<out BaseBridgeApi>): Map<String, Method> {
        val methods = clazz.declaredMethods
        val map = HashMap<String, Method>()
        for (method in methods) {
            // Keeps a method if it is public or static. Because the key is only the name,
            // overloads replace each other and one of them wins.
            if (method.name != null && ((method.modifiers and Modifier.PUBLIC) > 0 ||
                (method.modifiers and Modifier.STATIC) > 0)) {
                map[method.name] = method
            }
        }
        return map
    }

    fun invokeMethod(moduleStr: String, param: JSRequest?) {
        if (param != null) {
            val moduleMap = exposedMethods[moduleStr]
            if (moduleMap != null) {
                val method = moduleMap[param.method]
                if (method != null) {
                    // Calls through a JavascriptInterface arrive off the UI thread, so the handler
                    // and every reply are posted to it.
                    activity.runOnUiThread {
                        try {
                            // The null receiver requires a static handler taking (WebView,
                            // Activity, JSRequest); any exception, including a JSONException
                            // thrown by the handler, goes back to the page as FAIL.
                            method.invoke(null, webView, activity, param)
                        } catch (e: Exception) {
                            Callback.send(webView, JSResult(param.requestId, JSResult.FAIL, null, "method execute error: ${e.message}"))
                        }
                    }

                    return
                }
            }
            // Reached when either the module or the method name is unknown.
            activity.runOnUiThread { Callback.send(webView, JSResult(param.requestId, JSResult.FAIL, null, "method not found")) }
        } else {
            // Without a request there is no id, so this failure is reported under requestId "0".
            activity.runOnUiThread { Callback.send(webView, JSResult("0", JSResult.FAIL, null, "param should not be null")) }
        }
    }

}
