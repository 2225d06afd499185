/*
 * Built-in module that every JSBridge registers. Each handler reads its arguments from the
 * request's JSON data, performs one Android action or a lookup in JSBridge.exposedMethods, and
 * replies through Callback with the request's id. JSON errors are thrown up to invokeMethod, which
 * reports them as failures. The two lookup handlers let a page learn which modules and method
 * names are registered.
 */
package com.evvino.jsbridge.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast

import com.google.gson.Gson
import com.evvino.jsbridge.BaseBridgeApi
import com.evvino.jsbridge.Callback
import com.evvino.jsbridge.JSBridge
import com.evvino.jsbridge.bean.JSRequest
import com.evvino.jsbridge.bean.JSResult
import com.evvino.jsbridge.bean.ModuleData

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CommonApi: BaseBridgeApi() {
    companion object {
        @JvmStatic
        fun goBack(webView: WebView, activity: Activity, param: JSRequest) {
            // finish only requests closing, so the success reply is still sent afterwards.
            activity.finish()
            Callback.send(webView, JSResult(param.requestId, JSResult.SUCCESS, null, null))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toast(webView: WebView, activity: Activity, param: JSRequest) {
            // data must be an object with a string "text", e.g. {"text":"Saved"}; a missing key
            // throws JSONException.
            val text = JSONObject(param.data).getString("text")
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            Callback.send(webView, JSResult(param.requestId, JSResult.SUCCESS, null, null))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun makeCall(webView: WebView, activity: Activity, param: JSRequest) {
            val phoneStr = JSONObject(param.data).getString("phone")
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // e.g. phone "123" gives tel:123.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneStr")))
            Callback.send(webView, JSResult(param.requestId, JSResult.SUCCESS, null, null))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun allJSFunction(webView: WebView, activity: Activity, param: JSRequest) {
            val jo = JSONObject()
            val moduleStr = JSONObject(param.data).getString("module")
            // Yields at most one entry, the one whose key equals the requested module name.
            val matchingModules = JSBridge.exposedMethods.filter {
                it.key == moduleStr
            }
            if (matchingModules.isNotEmpty())  {
                jo.put("module", moduleStr)
                val ja = JSONArray()
                val methodMap = matchingModules[moduleStr]!!
                for (key in methodMap.keys) {
                    val methodJson = JSONObject()
                    methodJson.put("name", key)
                    ja.put(methodJson)
                }
                jo.put("methods", ja)
            }
            // For an unknown module jo stays empty, so the data is "{}" with SUCCESS; a known one
            // gives e.g. {"module":"CommonApi","methods":[{"name":"toast"},...]} in map order.
            Callback.send(webView, JSResult(param.requestId, JSResult.SUCCESS, jo.toString(), null))

        }

        @JvmStatic
        @Throws(JSONException::class)
        fun isJSFunctionSupported(webView: WebView, activity: Activity, param: JSRequest) {
            // data is read as ModuleData; its module and method fields select the entry checked
            // below.
            val data = Gson().fromJson<ModuleData>(param.data, ModuleData::class.java)
            val matchingModules = JSBridge.exposedMethods.filter {
                it.key == data.module
            }
            var result = false
            if (matchingModules.isNotEmpty()) {
                val methodMap = matchingModules[data.module]!!
                // true only when both the module and the method are registered; the reply is
                // {"result":true} or {"result":false}, always with SUCCESS.
                result = methodMap.containsKey(data.method)
            }
            val jo = JSONObject()
            jo.put("result", result)
            Callback.send(webView, JSResult(param.requestId, JSResult.SUCCESS, jo.toString(), null))

        }

    }
}
