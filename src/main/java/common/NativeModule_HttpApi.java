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
        addListener("httpResp-" + methodId, e);
        sendToJs(sendData, "httpReq");
    }



    public static HashMap<String, APIEvent> events = new HashMap<>();
    private static void execAPICallBack(String data, String method) {
        getEvent(data).exec(method);
        removeListener(data);
    }
    private static void addListener(String data, APIEvent e) {
        events.put(data,e);
    }
    private static void removeListener(String data) {
        events.remove(data);
    }
    private static APIEvent getEvent(String data) {
        APIEvent ans = events.get(data);
        if(ans != null) return ans;
        return null;
    }

    /**
     * 给js回调
     * @param data  数据
     * @param msg  key
     */
    private static void sendToJs(Object data, String msg) {
        SendToJSData mSendToJSData = new SendToJSData(msg, data);
        String ToJsData = new Gson().toJson(mSendToJSData);
        Log.d("JSBridge", "NativeModule.sendToJS: " + ToJsData);
        layaair.game.browser.ConchJNI.RunJS("NativeModule.sendToJS('" + NativeModule.escapeJsString(ToJsData) + "')");
    }
}
