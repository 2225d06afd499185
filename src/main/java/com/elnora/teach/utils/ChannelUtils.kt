/*
 * Resolves the install channel once and keeps it in the Preference delegate. On first run it reads
 * the Walle channel from the package and falls back to "teach". Umeng analytics is then
 * initialized with that channel on every call.
 */
package com.elnora.teach.utils

import android.text.TextUtils
import com.meituan.android.walle.WalleChannelReader
import com.umeng.commonsdk.UMConfigure
import com.evvino.yizhan.common.BaseApplication

object ChannelUtils {
    var channel: String by Preference("KEY_INSTALL_CHANNEL", "")
    private const val UMENG_KEY = "YOUR_UMENG_APP_KEY"
    private const val UMENG_SECRET = "YOUR_UMENG_SECRET"
    fun initChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(BaseApplication.appContext) ?: "teach"
        }
        // 初始化 友盟统计
        UMConfigure.init(BaseApplication.appContext, UMENG_KEY,  channel,UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
