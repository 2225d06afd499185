/*
 * Sets up Umeng analytics and sharing in two phases. preInit resolves the install channel, stores
 * it in the channel preference and pre-initializes UMConfigure. init then fully initializes with
 * that channel, sets the normal analytics scenario and configures WeChat sharing. preInit must run
 * first, or init uses whatever channel value the preference already holds.
 */
package com.elnora.teach.utils

import android.content.Context
import android.text.TextUtils
import com.elnora.teach.JSBridge
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig

object UMHelper {
    val UMENG_KEY: String get() = "YOUR_UMENG_APP_KEY"
    val UMENG_SECRET: String get() = "YOUR_UMENG_APP_SECRET"
    val miId = "YOUR_MI_APP_ID"
    val miKey = "YOUR_MI_APP_KEY"
    val oppoKey = "YOUR_OPPO_APP_KEY"
    val oppoSecret = "YOUR_OPPO_APP_SECRET"
    var channel by Preference("KEY_INSTALL_CHANNEL", "")

    fun preInit(context: Context) {
        channel =
            if (!TextUtils.isEmpty(AppUtils.getUMChannelName(JSBridge.mMainActivity)))
                AppUtils.getUMChannelName(JSBridge.mMainActivity)
            else
                "yizhan"
        UMConfigure.preInit(context, UMENG_KEY, channel)
    }

    fun init(context: Context) {
        UMConfigure.init(
            context,
            UMENG_KEY,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL)
        initShare(context)
    }

    private fun initShare(context: Context) {
        // The share API instance is obtained before the WeChat keys and the file provider
        // authority are set, and the same instance then receives the share config.
        UMShareAPI.get(context)
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.elnora.teach.provider")
        val config = UMShareConfig().apply {
            isNeedAuthOnGetUserInfo(true)
            setSinaAuthType(UMShareConfig.AUTH_TYPE_SSO)
        }
        UMShareAPI.get(context).setShareConfig(config)
    }

    private fun registerDeviceChannel(context: Context) {
    }

    private fun isMainProcess(context: Context): Boolean {
        return UMUtils.isMainProgress(context)
    }


}
