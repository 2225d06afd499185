/*
 * Routes HTTP requests through the JS side: sendJSApi stores a callback under "httpResp-" plus
 * methodId and posts the request to JS as "httpReq". ApiModuleDist receives the answer, runs the
 * stored callback and removes it, so each registration fires once.
 */
package common;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe http请求相关
 */
public class NativeModule_HttpApi {
    public static void ApiModuleDist(String command, String data) {
        try {
            // Data that is not JSON throws here, so the callback is skipped and its listener stays
            // registered.
            Log.d("JSBridge", "data: " + new JSONObject(data));
            execAPICallBack(command, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url     路径
     * @param param   参数
     * @param method  GET/POST
     * @param methodId 回调标记
     */
    public static void sendJSApi(String url, String param, String method, String methodId, APIEvent e) {
        SendHttpObj sendData = new SendHttpObj(url, param, method, methodId);
        // Reusing a methodId before its answer arrives replaces the earlier callback.
        addListener("httpResp-" + methodId, e);
        sendToJs(sendData, "httpReq");
    }



    public static HashMap<String, APIEvent> events = new HashMap<>();
    private static void execAPICallBack(String command, String response) {
        getEvent(command).exec(response);
        removeListener(command);
    }
    private static void addListener(String key, APIEvent e) {
        events.put(key,e);
    }
    private static void removeListener(String key) {
        events.remove(key);
    }
    private static APIEvent getEvent(String key) {
        return events.get(key);
    }

    /**
     * 给js回调
     * @param data  数据
     * @param command  key
     */
    private static void sendToJs(Object data, String command) {
        SendToJSData sendToJSData = new SendToJSData(command, data);
        String sendData = new Gson().toJson(sendToJSData);
        Log.d("JSBridge", "NativeModule.sendToJS: " + sendData);
        // The escaped JSON is placed inside a single-quoted JS string literal.
        ConchJNI.RunJS("NativeModule.sendToJS('" + NativeModule.escapeJsString(sendData) + "')");
    }
}
