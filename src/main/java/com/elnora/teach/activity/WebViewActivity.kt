/*
 * Shows the page from the URL extra in a web view built inside layContainer, with a bridge that
 * exposes DataApi to the page. The TOP extra (default false) shows the title bar and the BOTTOM
 * extra (default true) controls the bottom bar. While alive, the screen stores itself in the
 * static JSBridge.mWebActivity and clears it in onDestroy.
 */
package com.elnora.teach.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.elnora.teach.JSBridge
import com.elnora.teach.R
import com.elnora.teach.utils.ShareUtil
import com.elnora.teach.utils.widget.CommonTitleBar
import com.elnora.teach.widget.jsBridge.DataApi
import com.umeng.socialize.UMShareAPI
import com.evvino.yizhan.common.util.LogUtils
import kotlin.jvm.JvmStatic

class WebViewActivity : BaseWebviewActivity() {
    companion object {

        @JvmStatic
        fun startUrl(activity: Activity, title: String, url: String) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            // NEW_TASK lets the start succeed from any context. TOP is never set here, so the
            // title bar stays hidden; the title is only used for sharing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    override fun getAgentWebParent(): ViewGroup {
        // Valid only after setContentView has run, otherwise findViewById returns null and the !!
        // throws.
        return findViewById<FrameLayout>(R.id.layContainer)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JSBridge.mWebActivity = this

        setUrl(intent.getStringExtra("URL"))

        LogUtils.i("URL:$url")
        setContentView(R.layout.activity_webview)

        findViewById<LinearLayout>(R.id.layBack)!!.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.imgShare)!!.setOnClickListener { showShare() }
        if (intent.getBooleanExtra("TOP",false)){
            findViewById<CommonTitleBar>(R.id.layHead)!!.visibility = View.VISIBLE
            setTitle(intent.getStringExtra("TITLE"))
        }else{
            findViewById<CommonTitleBar>(R.id.layHead)!!.visibility = View.GONE
        }
        val showBottomBar = intent.getBooleanExtra("BOTTOM",true)
        findViewById<View>(R.id.layBottomBar)!!.visibility = if (!showBottomBar) View.GONE else View.VISIBLE
        // Must come after setContentView, because the web view's parent container comes from the
        // inflated layout.
        buildAgentWeb()
    }

    override fun buildAgentWeb() {
        super.buildAgentWeb()
        // With no web view, no bridge is registered and pages cannot reach DataApi.
        if (webView != null) {
            val jsBridge = com.evvino.jsbridge.JSBridge(webView!!, this)
            jsBridge.register(DataApi::class.java)
        }
    }

    private fun showShare() {
        if (url != null && url!!.isNotEmpty()) {
            // An explicit TITLE extra wins; without it the page title is used, e.g. the share text
            // is the share_title_prefix string followed by mWebTitle.
            val title = if (intent.hasExtra("TITLE")) intent.getStringExtra("TITLE") else this.mWebTitle
            ShareUtil.instance.shareLink(this, url!!, getString(R.string.share_title_prefix) + title, " ", "WEIXIN,QQ")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
        // Clearing the static reference stops the bridge from reaching a destroyed activity.
        JSBridge.mWebActivity = null
    }
}
