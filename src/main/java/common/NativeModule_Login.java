/*
 * Starts third-party login through UMShareAPI and reports to JS via NativeModule.sendToJSCommon:
 * failures on "channelLoginEvent" with a SendLoginErrorObj, successes on "channelLoginSuccess"
 * with a SendLoginObj. Str2SHARE_MEDIA turns platform names from JS into SHARE_MEDIA values.
 */
package common;

import android.Manifest;

import com.elnora.teach.JSBridge;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @describe 微信/QQ登记 相关
 */

public class NativeModule_Login {
    /**
     * login  in QQ or WeChat
     */
    public static void channelLogin(SHARE_MEDIA platform) {
        if (!EasyPermissions.hasPermissions(JSBridge.mMainActivity, Manifest.permission.READ_PHONE_STATE)) {
            //用户拒绝了权限
            EasyPermissions.requestPermissions(JSBridge.mMainActivity, "必要的权限", 0, Manifest.permission.READ_PHONE_STATE);
            // The error is sent right after the permission request, before the user has answered
            // it.
            loginErrorCallBackToJs(1,"");
        }else {
            // The main activity serves as both the context and the listener that receives the
            // platform info.
            UMShareAPI.get(JSBridge.mMainActivity).getPlatformInfo(JSBridge.mMainActivity, platform, JSBridge.mMainActivity);
        }
    }
    public static void loginErrorCallBackToJs(int code,String msg){
        NativeModule.sendToJSCommon(new SendLoginErrorObj(code,msg), "channelLoginEvent");
    }
    public static void loginSucCallBackToJs(String uid,String type,String nickName){
        NativeModule.sendToJSCommon(new SendLoginObj(uid,type,nickName), "channelLoginSuccess");
    }
    /**
     * 平台名转为 SHARE_MEDIA，未知名称默认 QQ
     */
    public static SHARE_MEDIA Str2SHARE_MEDIA(String str) {
        switch (str) {
            case "QQ":
                return SHARE_MEDIA.QQ;
            case "SINA":
                return SHARE_MEDIA.SINA;
            case "WEIXIN":
                return SHARE_MEDIA.WEIXIN;
            case "CIRCLE":
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            default:
                return SHARE_MEDIA.QQ;
        }
    }

}
