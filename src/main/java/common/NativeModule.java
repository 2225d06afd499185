/*
 * Connects the JavaScript layer run by the LayaAir engine to Android, as static methods that JS
 * calls by name. Requests enter either as direct calls or through JSSendToNative, which takes a
 * single command/data JSON. Replies go back in one of two ways: ExportJavaFunction.CallBackToJS
 * under a method-name key, or ConchJNI.RunJS evaluating a JS call whose single-quoted string
 * argument is usually run through escapeJsString. Work that touches the window, clipboard, video,
 * live or whiteboard views is posted to the UI thread. State is shared through jsLoadFinish, which
 * gates the lifecycle and progress events, and through AppConstance statics that hold a pending
 * deep link, push payload, device token and video position until a later call consumes them.
 */
package common;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.elnora.teach.JSBridge;
import com.elnora.teach.MainActivity;
import com.elnora.teach.VideoActivity;
import com.elnora.teach.activity.QRScanActivity;
import com.elnora.teach.activity.WebViewActivity;
import com.elnora.teach.application.MainApplication;
import com.elnora.teach.auth.AuthUtils;
import com.elnora.teach.utils.AppConstance;
import com.elnora.teach.utils.AppUtils;
import com.elnora.teach.utils.MyToast;
import com.elnora.teach.utils.RomUtil;
import com.elnora.teach.utils.ShareUtil;
import com.elnora.teach.utils.UMHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evvino.jsbridge.bean.JSRequest;
import com.evvino.yizhan.common.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.autoupdateversion.data.DeliverBean;
import layaair.autoupdateversion.data.WebMethod;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class NativeModule {

    /**
     * Starts false and is set to true only by layaLoadFinished; nothing in this class sets it
     * back. While it is false, onResume, onPause and onDownLoadProgress return without running any
     * JS, so events raised before the JS side reports it has loaded are dropped, not queued.
     */
    private static boolean jsLoadFinish = false;

    /**
     * Expects text such as {"command":"copyText","data":"{\"text\":\"abc\"}"}. A missing command
     * or data key makes getString throw, and the JSONException is only printed. The data value is
     * passed on as a string, which each handler parses again.
     */
    public static void JSSendToNative(String jsonstr) {
        try {
            //解析JS传入的json
            JSONObject jsonObject = new JSONObject(jsonstr); //将字符串转换为JSONObject
            Log.d("JSBridge", "java: " + jsonObject.getString("command"));
            Log.d("JSBridge", "java: " + jsonObject.getString("data"));
            String command = jsonObject.getString("command");
            String data = jsonObject.getString("data");
            // Uses contains, not equals, so a command such as "httpRespLogin" also goes to the
            // HTTP module. This test runs before the enum lookup, so those commands never reach
            // valueOf.
            if (command.contains("httpResp")) {
                //处理调用API
                NativeModule_HttpApi.ApiModuleDist(command, data);
            } else {
                NativeMethodType enumType = null;
                try {
                    // valueOf matches constant names exactly and is case-sensitive; an unknown
                    // name throws IllegalArgumentException, which leaves enumType null and makes
                    // the method return silently.
                    enumType = NativeMethodType.valueOf(command);
                } catch (IllegalArgumentException e) {
                    // not a command this app knows
                }
                if (enumType == null) {
                    return;
                }

                // Only callPhone and copyText are dispatched here; any other NativeMethodType
                // constant falls to default and does nothing.
                switch (enumType) {
                    case callPhone:
                        callPhone(data);
                        break;
                    case copyText:
                        copyText(data);
                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getRealMetrics reports the full physical display, including the area under system bars. Only
     * the height is returned to JS, as an int under the key getScreenHeight; the width is only
     * logged.
     */
    public static void getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();

        JSBridge.mMainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        int widthPixels = dm.widthPixels;

        int heightPixels = dm.heightPixels;

        Log.w("screen", "widthPixel = " + widthPixels + "," + "heightPixel = " + heightPixels);

        ExportJavaFunction.CallBackToJS(NativeModule.class, "getScreenHeight", heightPixels);
    }

    public static void playVideo(String url, String time) {
        // time must be whole-number text. "30" seeks to 30, while "30.5" or an empty string throws
        // NumberFormatException before the activity starts, and nothing here catches it.
        int seekToTime = Integer.parseInt(time);

        Intent intent = new Intent(JSBridge.mMainActivity, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("seekTo", seekToTime);
        JSBridge.mMainActivity.startActivity(intent);
    }

    public static void landscapeScreen() {
        JSBridge.mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void verticalScreen() {
        JSBridge.mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Reports a resume position only when url equals the last URL stored in
     * AppConstance.CURRENT_VIDEO_URL; any other URL gets "0". The value is sent as a string, for
     * example {"currentTime":"35"}, because the stored time is concatenated with "".
     */
    public static void playVideoInfo(String url) {
        Map<String, String> map = new HashMap<>();
        Gson gson = new Gson();
        if (AppConstance.CURRENT_VIDEO_URL.equals(url)) {
            map.put("currentTime", AppConstance.CURRENT_VIDEO_TIME + "");
            ExportJavaFunction.CallBackToJS(NativeModule.class, "playVideoInfo", gson.toJson(map));
        } else {
            map.put("currentTime", "0");
            ExportJavaFunction.CallBackToJS(NativeModule.class, "playVideoInfo", gson.toJson(map));
        }

    }

    /**
     * The rate arguments are passed through unchanged as fractions of the screen. This call,
     * getVideoCurrentTime and videoDialogToogle all post to the UI thread, so NativeMethodPlay is
     * driven only from that thread.
     */
    public static void playVideoInDialog(final String url, final double rateWidth, final double rateHeight, final double rateLeft, final double rateTop, final String videoId) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeMethodPlay.setVideo(url, rateWidth, rateHeight, rateLeft, rateTop, videoId);
            }
        });
    }

    public static void getVideoCurrentTime(final String videoId) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time is read and sent back to JS inside the UI-thread runnable, so the reply
                // arrives after this method has already returned.
                ExportJavaFunction.CallBackToJS(NativeModule.class, "getVideoCurrentTime", NativeMethodPlay.getVideoTime(videoId));
            }
        });
    }

    public static void videoDialogToogle(final String toogle, final String videoId) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeMethodPlay.setDialogToogle(toogle, videoId);
            }
        });
    }

    /**
     * Only starts the scanner activity; no scan result is passed back by this method.
     */
    public static void scanQRcode() {
        Intent intent = new Intent(JSBridge.mMainActivity, QRScanActivity.class);

        JSBridge.mMainActivity.startActivity(intent);

    }

    public static void showPhotoPicker() {
        NativeModule_Photo.showPhotoPicker();
    }

    /**
     * Declares JSONException, so a parse failure inside the payment module propagates to the
     * bridge caller rather than being caught here.
     */
    public static void pay(String data, double type) throws JSONException {
        NativeModule_Pay.pay(data, type);
    }

    public static void alipayAuth(String data) {
        AuthUtils.setAliAuth(data, JSBridge.mMainActivity);
    }

    /**
     * Replies under the key alipayAuth, not alipayAuthBack, so the result arrives as the answer to
     * the JS alipayAuth request.
     */
    public static void alipayAuthBack(String msg) {
        ExportJavaFunction.CallBackToJS(NativeModule.class, "alipayAuth", msg);
    }

    public static void shareLink(String url, String title, String desc, String action) {

        // Without storage permission, this only asks for it (request code 0) and returns without
        // sharing; JS has to call shareLink again once permission is granted.
        if (!EasyPermissions.hasPermissions(JSBridge.mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(JSBridge.mMainActivity, "必要的权限", 0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {

            // action names the target platform as text and is mapped to a SHARE_MEDIA value. The
            // share then goes straight to that platform without showing a selection panel.
            SHARE_MEDIA shareMedia = NativeModule_Login.Str2SHARE_MEDIA(action);

            ShareUtil.Companion.getInstance().shareLinkWithoutDisplay(JSBridge.mMainActivity, url, title, desc, shareMedia);
        }
    }

    public static void channelLogin(String data) {
        // data is the platform name text, mapped with the same converter that shareLink uses.
        SHARE_MEDIA shareMedia = NativeModule_Login.Str2SHARE_MEDIA(data);
        NativeModule_Login.channelLogin(shareMedia);
    }

    public static void imgTransBase64(String imgurl) {
        String imgBase64 = NativeModule_File.imageToBase64(imgurl);
        // The prefix always says image/png, whatever format the source image had; an image that
        // cannot be read still yields the prefix followed by whatever imageToBase64 returns.
        ExportJavaFunction.CallBackToJS(NativeModule.class, "imgTransBase64", "data:image/png;base64," + imgBase64);
    }

    public static void showPhotoPickerAndMoveToCache() {
        NativeModule_Photo.showPhotoSaveCache();
    }

    /**
     * data is JSON such as {"phoneNumber":"10086"}. ACTION_DIAL only opens the dialer with the
     * number filled in and does not place the call.
     */
    public static void callPhone(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data); //将字符串转换为JSONObject
            Log.d("JSBridge", "callPhone: " + jsonObject.getString("phoneNumber"));
            String phoneNumber = jsonObject.getString("phoneNumber");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            JSBridge.mMainActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void copyText(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data); //将字符串转换为JSONObject
            Log.d("JSBridge", "copyText: " + jsonObject.getString("text"));
            // Copied into a final local so the posted Runnable can capture it. The ClipData label
            // "Label" is only the clip's description, not pasted text.
            final String copyText = jsonObject.getString("text");

            //在主线程写入剪切板
            JSBridge.m_Handler.post(new Runnable() {
                @Override
                public void run() {

                    ClipboardManager clipboard = (ClipboardManager) JSBridge.mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", copyText);
                    clipboard.setPrimaryClip(clip);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. "TRUE" turns keep-screen-on
     * on, while "1", "yes", "" or null turn it off.
     */
    public static void screenLight(String data) {
        Log.d("JSBridge", "set screenLight: " + data);
        try {
            final Boolean isOn = Boolean.parseBoolean(data);
            // Window flags are changed from the handler's thread, as copyText does for the
            // clipboard.
            JSBridge.m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isOn) {
                        JSBridge.mMainActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        JSBridge.mMainActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWeb(String url, String title) {
        Log.d("JSBridge", "openWeb url: " + url);
        try {
            // Any failure to start the web view activity is printed and not reported to JS.
            WebViewActivity.startUrl(JSBridge.mMainActivity, title, url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nativeUIShare(String url, String title, String text, String action) {
        // Does nothing unless a web activity is registered in JSBridge.mWebActivity. Null or empty
        // text is replaced by a single space, so shareLink always receives non-empty content.
        if (JSBridge.mWebActivity != null) {
            String content = " ";
            if (!TextUtils.isEmpty(text)) content = text;

            ShareUtil.Companion.getInstance().shareLink(JSBridge.mWebActivity, url, title, content, action);
        }
    }

    public static String getNativeSystemProperty(String data) {

        Log.d("JSBridge", "getSystemProperty:" + data);

        // Returns the JVM system property named by data, for example "os.arch", or null when that
        // key is not set.
        return System.getProperty(data);
    }

    public static String getNativeLocale() {

        // Returns text such as {"language":"zh","country":"CN"} taken from the default locale; if
        // a put fails, whatever was already added is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("country", Locale.getDefault().getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("JSBridge", "getNativeLocale:" + jsonObject.toString());
        return jsonObject.toString();
    }

    public static String getNativeBuild() {
        // Returns text such as {"MODEL":"Pixel 6","VERSION_RELEASE":"13"}, read from the Build
        // constants.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MODEL", Build.MODEL);

            jsonObject.put("VERSION_RELEASE", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("JSBridge", "getNativeBuild:" + jsonObject.toString());

        return jsonObject.toString();
    }

    public static String getBuildMODEL() {

        Log.d("JSBridge", "getBuildMODEL: " + Build.MODEL);
        return Build.MODEL;
    }

    public static String getBuildVERSIONRELEASE() {

        Log.d("JSBridge", "getBuildVERcallPhoneSIONRELEASE: " + Build.MODEL);
        return Build.VERSION.RELEASE;
    }

    public static void layaSplashShow() {
        // Dismisses the splash dialog that MainActivity holds statically, so mSplashDialog must
        // already exist when JS calls this.
        MainActivity.mSplashDialog.dismissSplash();
    }


    public static void enterGame() {
        //检查剪切板
        LogUtils.e("-=-=-", "enterGame Laya3333");
        // The clipboard is checked before any pending deep link or push is forwarded to JS.
        NativeModuleOperation.checkClipBoard(JSBridge.mMainActivity);
        if (AppConstance.uri != null) {
            try {
                DeliverBean deliverBean = new DeliverBean();
                // 解码后去掉空格，再重新编码
                String url = URLDecoder.decode(AppConstance.uri.toString(), "UTF-8");
                url = url.replace(" ", "");
                url = URLEncoder.encode(url, "UTF-8");
                deliverBean.setUrl(url);
                sendToJSCommon(deliverBean, "routCfg");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cleared even after an encoding failure, so a deep link is forwarded at most once.
            AppConstance.uri = null;
        }
        // 检查接收消息push

        if (!TextUtils.isEmpty(AppConstance.pushCustomData)) {
            receivePush(AppConstance.pushCustomData);
            // Reset to an empty string after forwarding, so the same push is not delivered again
            // by a later enterGame.
            AppConstance.pushCustomData = "";

        }
    }

    public static void isHasNotifyPermission() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(JSBridge.mMainActivity);
        boolean isOpened = notification.areNotificationsEnabled();
        // JS receives the strings "true" or "false", not booleans.
        String msg = isOpened ? "true" : "false";
        ExportJavaFunction.CallBackToJS(NativeModule.class, "isHasNotifyPermission", msg);
    }

    public static void getNotifyPermission() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // The extras are set under two naming schemes, android.provider.extra.* and
            // app_package/app_uid, so a settings screen that reads either one receives this
            // package.
            intent.putExtra("android.provider.extra.APP_PACKAGE", JSBridge.mMainActivity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", JSBridge.mMainActivity.getApplicationInfo().uid);
            intent.putExtra("app_package", JSBridge.mMainActivity.getPackageName());
            intent.putExtra("app_uid", JSBridge.mMainActivity.getApplicationInfo().uid);

            JSBridge.mMainActivity.startActivity(intent);

        } catch (Exception e) {
            // Reached when the notification settings screen cannot be started; the app's details
            // settings page is opened instead.
            e.printStackTrace();
            // 失败时跳到应用详情设置页面
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", JSBridge.mMainActivity.getPackageName(), null));
            JSBridge.mMainActivity.startActivity(localIntent);
        }

    }

    //name:友盟事件名   jsonMap：事件参数json
    public static void sendMobEvent(final String name, final String jsonMap) {
        // Runs on the UI thread. A null or empty jsonMap sends the event with its name only;
        // otherwise a JSON object such as {"page":"home"} is parsed by Gson into the attribute
        // map.
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(jsonMap)) {
                    MobclickAgent.onEvent(JSBridge.mMainActivity, name);
                } else {
                    Map<String, String> map = new Gson().fromJson(jsonMap, Map.class);
                    MobclickAgent.onEvent(JSBridge.mMainActivity, name, map);
                }
            }
        });
    }

    public static void hideWeb() {
        // Does nothing when no web view activity is cached; otherwise MainActivity is started from
        // that activity to bring the main screen to the front.
        if (NativeModule_DataCache.webviewActivity != null) {

            Intent intent = new Intent(NativeModule_DataCache.webviewActivity, MainActivity.class);

            NativeModule_DataCache.webviewActivity.startActivity(intent);
        }
    }

    public static void showToast(final String msg) {
        // The toast is dropped silently when the handler has not been created yet.
        if (JSBridge.m_Handler != null) {

            JSBridge.m_Handler.post(() -> MyToast.showMsg(msg));
        }
    }

    public static void getLocation() {
    }

    /**
     * Builds {"command":command,"data":{"backCommand":…,"errorCode":…,"errorMessage":…,"data":…}},
     * in which the inner data stays a string, and runs it as NativeModule.sendToJS('…') after
     * escaping.
     */
    public static void sendToJs(String backCommand, int errorCode, String errorMessage, String data, String command) {

        JSONObject messageJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("backCommand", backCommand);
            dataJson.put("errorCode", errorCode);
            dataJson.put("errorMessage", errorMessage);
            dataJson.put("data", data);
            messageJson.put("command", command);
            messageJson.put("data", dataJson);

            Log.d("JSBridge", "NativeModule.sendToJS: " + messageJson.toString());
            ConchJNI.RunJS("NativeModule.sendToJS('" + escapeJsString(messageJson.toString()) + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Escapes text so it can sit inside a single- or double-quoted JS string literal without
     * ending it early. JSON already containing \" becomes \\\", so once JS parses the literal it
     * recovers exactly the original JSON. Null yields the four letters null, which inside the
     * quotes JS reads as the string "null".
     */
    static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        // The extra 16 is only initial capacity; the builder grows as escapes are added.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character is handled once, so a backslash added by an earlier case is never
            // escaped a second time. For example, it's becomes it\'s.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 count as line terminators in older JS source, and leaving them
                // unescaped could break the literal.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public static void layaLoadFinished() {
        Log.d("nativemodule", "layaLoadFinished");
        // Sets both the local gate and the activity's isLoad flag, so native code can tell that
        // the JS side has finished loading.
        jsLoadFinish = true;
        JSBridge.mMainActivity.isLoad = true;


    }

    //MainActivity 回调
    public static void onResume() {
        // Sends {"command":"enterForeground","data":""}. This JSON has only fixed keys and values
        // and no single quote, so it is placed in the literal without escaping.
        if (!jsLoadFinish) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "enterForeground");
            jsonObject.put("data", "");
            Log.d("nativemodule", "onResume");
            ConchJNI.RunJS("NativeModule.sendToJS('" + jsonObject.toString() + "')");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        // Sends enterBackground under the same jsLoadFinish gate that onResume uses.
        if (!jsLoadFinish) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "enterBackground");
            jsonObject.put("data", "");
            Log.d("nativemodule", "onPause");
            ConchJNI.RunJS("NativeModule.sendToJS('" + jsonObject.toString() + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //外部调用通知JS
    public static void receivePush(String jsonCustom) {
        // The raw push payload is escaped and passed to the JS function receviePush, using that
        // name as it stands.
        ConchJNI.RunJS("NativeModule.receviePush('" + escapeJsString(jsonCustom) + "')");
    }

    //外部调用通知JS
    public static void getCid() {
        // If no device token is known yet, this only sets AppConstance.isNeedPushDeviceToken and
        // sends nothing now; otherwise the token is sent to uploadcid at once.
        if (TextUtils.isEmpty(AppConstance.pushDeviceToken)) {

            AppConstance.isNeedPushDeviceToken = true;
        } else
            ConchJNI.RunJS("NativeModule.uploadcid('" + escapeJsString(AppConstance.pushDeviceToken) + "')");


    }


    public static void sendToJSCommon(Object data, String method) {
        // The JSON field names come from SendToJSData. enterGame uses this with the method
        // "routCfg" to deliver a deep link.
        SendToJSData sendToJSData = new SendToJSData(method, data);
        String sendData = new Gson().toJson(sendToJSData);
        Log.d("JSBridge", "NativeModule.sendToJS: " + sendData);
        ConchJNI.RunJS("NativeModule.sendToJS('" + escapeJsString(sendData) + "')");
    }

    public static void methodFromWeb(Object webRequest) {
        // Ignores anything that is not a JSRequest.
        if (webRequest instanceof JSRequest) {
            JSRequest request = (JSRequest) webRequest;
            String dataJson = request.getData();
            Gson gson = new Gson();
            // The request's data string is parsed into a generic object, so it is embedded as
            // nested JSON rather than a quoted string. By Gson's default rules numbers become
            // doubles, so {"a":1} is sent as {"a":1.0}.
            Object data = gson.fromJson(dataJson, Object.class);
            WebMethod webMethod = new WebMethod();
            webMethod.setRequestId(request.getRequestId());
            webMethod.setMethod(request.getMethod());
            webMethod.setData(data);
            String sendData = gson.toJson(webMethod);
            Log.d("JSBridge", "NativeModule.methodFromWeb: " + sendData);
            ConchJNI.RunJS("NativeModule.methodFromWeb('" + escapeJsString(sendData) + "')");
        }
    }

    public static void savePhotoBase64(String data) {
        // The image is handed over through this static field, because savePhotoBase64 in
        // NativeModule_File takes no argument; it must be set before that call.
        AppConstance.photoBase64 = data;
        NativeModule_File.savePhotoBase64();
    }

    public static void savePhotoToGallery(String imgUrl) {

        NativeModule_File.savePhotoToGallery(imgUrl);
    }

    public static void getAppVersion() throws PackageManager.NameNotFoundException {
        // Sends the versionName of this package; NameNotFoundException is thrown to the bridge
        // caller instead of being caught.
        String version = JSBridge.mMainActivity.getPackageManager().getPackageInfo(JSBridge.mMainActivity.getPackageName(), 0).versionName;
        ExportJavaFunction.CallBackToJS(NativeModule.class, "getAppVersion", version);
    }


    public static void saveFile(String fileName, String book) {

        AppUtils.savaBook(JSBridge.mMainActivity, fileName, book);
    }

    public static void readFile() {
        // Lets the user pick any openable file of any MIME type. The choice arrives in the
        // activity's onActivityResult with request code 10000, which the activity has to match.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");

        JSBridge.mMainActivity.startActivityForResult(intent, 10000);
    }

    public static void initNativeData() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both AMap privacy calls pass true, recording that the privacy notice was shown
                // and agreed, before any location client is used.
                UMHelper.INSTANCE.init(JSBridge.mMainActivity);
                //地图隐私合规设置
                AMapLocationClient.updatePrivacyShow(JSBridge.mMainActivity, true, true);
                AMapLocationClient.updatePrivacyAgree(JSBridge.mMainActivity, true);
            }
        });
    }

    public static void isEMUI() {
        // JS receives "yes" or "no".
        String msg = RomUtil.isEmui() ? "yes" : "no";
        ExportJavaFunction.CallBackToJS(NativeModule.class, "isEMUI", msg);
    }

    public static void exitApp() {
        // Ends the process at once, without running activity lifecycle callbacks.
        System.exit(0);
    }

    public static void reStartApp() {
        PackageManager packageManager = MainApplication.appContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(MainApplication.appContext.getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire once. The alarm uses RTC, so it fires one
        // second later without waking a sleeping device, and it outlives the System.exit that
        // follows to relaunch the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) MainApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.exit(0);
    }

    public static void openBrowser(String url) {
        Log.d("JSBridge", "openBrowser url: " + url);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);//动作，查看
            // Any app that handles the URL's scheme may open it; if none can, the exception is
            // only printed.
            intent.setData(Uri.parse(url));

            JSBridge.mMainActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downLoadApk(String downUrl, String version) {
        Log.d("JSBridge", "downLoadApk url: " + downUrl);
        try {
            // The version text is passed on to the updater unchanged; failures are printed, not
            // reported to JS.
            AutoUpdateAPK.getInstance().downloadOtherAPK(downUrl, version);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDownLoadProgress(int percent) {
        if (!jsLoadFinish) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "downLoadProgress");
            // data is put as a number, so 42 is sent as {"command":"downLoadProgress","data":42}.
            jsonObject.put("data", percent);
            Log.d("nativemodule", "downLoadProgress");
            ConchJNI.RunJS("NativeModule.sendToJS('" + jsonObject.toString() + "')");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getUmChannel() {
        String channel = "teach";
        // Falls back to "teach" when the channel name is null or empty; the name is read a second
        // time to assign it.
        if (!TextUtils.isEmpty(AppUtils.getUMChannelName(JSBridge.mMainActivity))) {
            channel = AppUtils.getUMChannelName(JSBridge.mMainActivity);
        }
        ExportJavaFunction.CallBackToJS(NativeModule.class, "getUmChannel", channel);

    }

    /**
     * videoFlag arrives as a JS number and is cast to int inside the runnable, so 1.9 becomes 1.
     * Everything else passes to NativeModuleLive unchanged on the UI thread.
     */
    public static void initLive(String channel, String teacherUid, String role, String token, double videoFlag, String uid, double rateWidth, double rateHeight, double videoXRate, double videoYRate) {
        LogUtils.e("-=-=-=initLive-=-=-" + rateWidth + "-=-=" + rateHeight);
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("-=-=-=native-=-=-" + rateWidth + "-=-=" + rateHeight);

                NativeModuleLive.init(channel, teacherUid, role, token, (int) videoFlag, uid, rateWidth, rateHeight, videoXRate, videoYRate);
            }
        });

    }

    public static void clickCheckPermission() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.clickCheckPermission();
            }
        });

    }

    public static void muteAudio(boolean muted) {

        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.muteAudio(muted);
            }
        });
    }

    public static void muteVideo(boolean muted) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.muteVideo(muted);
            }
        });
    }

    /**
     * Sends JSON such as {"uid":7,"state":2,"uids":[7,9]}. It holds only numbers, brackets and
     * double-quoted keys, so it is placed in the single-quoted literal unescaped, as in the two
     * methods below.
     */
    public static void onRemoteVideoStateChanged(int uid, int state, ArrayList<Integer> uids) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("state", state);
        map.put("uids", uids);
        ConchJNI.RunJS("NativeModule.onRemoteVideoStateChanged('" + new Gson().toJson(map) + "')");
    }

    public static void onRemoteAudioStateChanged(int uid, int state, ArrayList<Integer> uids) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("state", state);
        map.put("uids", uids);
        ConchJNI.RunJS("NativeModule.onRemoteAudioStateChanged('" + new Gson().toJson(map) + "')");
    }

    public static void liveNetworkQuality(int uid, int txQuality, int rxQuality) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("txQuality", txQuality);
        map.put("rxQuality", rxQuality);
        // txQuality and rxQuality are forwarded exactly as they are received from the caller.
        ConchJNI.RunJS("NativeModule.liveNetworkQuality('" + new Gson().toJson(map) + "')");
    }

    public static void isInitOk() {
        // Reads NativeModuleLive.isInitOk on the calling thread, not the UI thread, and replies
        // "yes" or "no".
        String result = NativeModuleLive.isInitOk ? "yes" : "no";
        ExportJavaFunction.CallBackToJS(NativeModule.class, "isInitOk", result);
    }

    public static void startLive() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.startLive();
            }
        });
    }

    public static void leaveChannel() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.leaveChannel();
            }
        });
    }

    public static void studentOnMic() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.studentOnMic();
            }
        });
    }

    public static void studentOffMic() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.studentOffMic();
            }
        });
    }

    public static void showVideoDialog() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.showDialog();
            }
        });
    }

    public static void hideVideoDialog() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleLive.hideDialog();
            }
        });
    }

    public static void initWhiteBoard(String uuid, String token, String role, double rateWidth, double rateHeight, double xRate, double yRate) {
        LogUtils.e("-=-initWhiteBoard=-", "initWhiteBoard");
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rate arguments give the board's size and position as fractions and are
                // passed through unchanged on the UI thread, like the other whiteboard calls
                // below.
                NativeModuleWhiteBoard.initBoard(uuid, token, role, rateWidth, rateHeight, xRate, yRate);
            }
        });
    }

    public static void joinWhiteBoardRoom() {
        LogUtils.e("-=-joinWhiteBoardRoom=-", "joinWhiteBoardRoom");
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleWhiteBoard.joinRoom();
            }
        });
    }

    public static void setTool(String toolName) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NativeModuleWhiteBoard.setTool(toolName);
            }
        });

    }

    public static void setColor(double color) {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //传过来的是小数<int>
                NativeModuleWhiteBoard.setColor((int) color);
            }
        });
    }

    public static void clearWhiteBoard() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleWhiteBoard.clearWhiteBoard();
            }
        });
    }

    public static void leaveRoom() {
        JSBridge.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeModuleWhiteBoard.leaveRoom();
            }
        });
    }

    //for yz
    public static void delayCheck() {
        // This and the yz calls below go straight to MainActivity on the calling thread, unlike
        // the live and whiteboard calls, which post to the UI thread.
        JSBridge.mMainActivity.delayCheck();
    }

    public static void initSerialConnectService() {
        JSBridge.mMainActivity.initSerialConnectService();
    }

    public static void closeSerialConnectService() {
        JSBridge.mMainActivity.closeSerialConnectService();
    }

    public static void yzCmds(String data) {
        JSBridge.mMainActivity.yzCmds(data);
    }

    public static void yzRequestAllChess() {
        JSBridge.mMainActivity.yzRequestAllChess();
    }

    //设置棋盘大小
    public static void yzBoardSize(double boardSize) {
        // The size is truncated to int, so 19.0 becomes 19 and 18.7 becomes 18.
        JSBridge.mMainActivity.yzBoardSize((int) boardSize);
    }

    //棋盘灭黑白子
    public static void yzLamp(double bw) {
        JSBridge.mMainActivity.yzLamp((int) bw);
    }

    //关闭所有等
    public static void yzCloseAllLamp() {
        JSBridge.mMainActivity.yzCloseAllLamp();
    }

    //闪灯
    public static void yzWarning() {
        JSBridge.mMainActivity.yzWarning();
    }

    public static void yzAutoSendAllChess(boolean isSend) {
        JSBridge.mMainActivity.yzAutoSendAllChess(isSend);
    }

    public static void yzSecondWarning() {
        JSBridge.mMainActivity.yzSecondWarning();
    }

    public static void yzBaseTimeWarning() {
        JSBridge.mMainActivity.yzBaseTimeWarning();
    }

    public static void yzLampPosition(double position, double color) {
        // Both position and colour are truncated, so (12.6, 3.0) reaches the activity as (12, 3).
        JSBridge.mMainActivity.yzLampPosition((int) position, (int) color);
    }

    public static void yzLampPositionRGB(double position, double colorR, double colorG, double colorB) {
        // Each RGB channel is truncated separately, so 255.9 becomes 255.
        JSBridge.mMainActivity.yzLampPositionRGB((int) position, (int) colorR, (int) colorG, (int) colorB);
    }

    public static void yzLampMultiple(double boardSize, String indexAndColorStr, double lightType) throws JSONException {
        // Expects a JSON array of integer arrays. For example, "[[10,1],[11,2]]" becomes a list of
        // two int[] entries passed on with the truncated board size and light type.
        List<int[]> datas = JSONArray.parseArray(indexAndColorStr).toJavaList(int[].class);
        JSBridge.mMainActivity.yzLampMultiple((int) boardSize, datas, (int) lightType);
    }

    //对弈
    public static void yzShowRight() {
        JSBridge.mMainActivity.yzShowRight();
    }

    public static void yzShowError() {
        JSBridge.mMainActivity.yzShowError();
    }

    public static void yzShowOK() {
        JSBridge.mMainActivity.yzShowOK();
    }


}
