package com.elnora.teach.activity

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elnora.teach.R
import com.elnora.teach.utils.widget.CommonTitleBar
import common.NativeModule_DataCache

/**
 * Base of the pages that show a web address. The subclass names the container the page goes in
 * (getAgentWebParent), gives the address with setUrl, sets its layout and then calls
 * buildAgentWeb, which puts a WebView into the container and loads the address.
 */
abstract class BaseWebviewActivity : BaseActivity() {

    private var mUrl: String? = null

    /**
     * The address the page loads. Read-only here; setUrl changes it, and only a later
     * buildAgentWeb loads the new value.
     */
    val url: String?
        get() = mUrl

    /**
     * The WebView put into the container by buildAgentWeb; null before that and after onDestroy.
     */
    var webView: WebView? = null

    /**
     * The page's own title, as the page reports it through WebChromeClient.onReceivedTitle; null
     * until the page has one.
     */
    var mWebTitle: String? = null

    /**
     * The container the WebView is added to, filling it. Called by buildAgentWeb, so the layout
     * holding it must already be set.
     */
    abstract fun getAgentWebParent(): ViewGroup

    fun setUrl(url: String?) {
        mUrl = url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NativeModule.hideWeb leaves the open page for MainActivity through this field.
        NativeModule_DataCache.webviewActivity = this
    }

    /**
     * Creates the WebView, puts it into getAgentWebParent() and loads url (nothing is loaded when
     * url is null). Links the page follows open in this WebView, not in a browser.
     */
    open fun buildAgentWeb() {
        val web = WebView(this)
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Keeps the last title reported. A later page's title replaces it.
                mWebTitle = title
            }
        }
        // Each call adds a new WebView to the container. The webView field keeps only the newest
        // one.
        getAgentWebParent().addView(
            web,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView = web
        url?.let { web.loadUrl(it) }
    }

    /**
     * setTitle also shows the title in the layout's title bar (layHead), when there is one.
     */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // A layout without layHead, or a bar without centerTextView, just leaves the title
        // unshown.
        findViewById<CommonTitleBar>(R.id.layHead)?.centerTextView?.text = title
    }

    override fun onDestroy() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        // Clears the field only while it still points here, so a newer page opened since keeps it.
        if (NativeModule_DataCache.webviewActivity === this) {
            NativeModule_DataCache.webviewActivity = null
        }
        // super runs last, so the WebView is torn down while the activity is still alive.
        super.onDestroy()
    }
}
