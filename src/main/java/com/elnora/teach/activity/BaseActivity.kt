/*
 * Base for the app's swipe-back screens: on creation it locks portrait orientation and pushes
 * itself onto ActivityStack, and onDestroy removes it again. Resume and pause are reported to
 * MobclickAgent. Each layout-id setContentView is followed by a white status bar, whose variant
 * subclasses pick by overriding fitsSystemWindows().
 */
package com.elnora.teach.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.elnora.teach.MainActivity
import com.elnora.teach.utils.ActivityStack
import com.umeng.analytics.MobclickAgent
import com.evvino.yizhan.common.util.statusbar.StatusBarUtil
import com.evvino.yizhan.common.widget.swipebacklayout.app.SwipeBackActivity

open class BaseActivity : SwipeBackActivity() {

    companion object {
        init {
            // Runs once when the class loads, before any subclass inflates a layout.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        ActivityStack.instance.pushActivity(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only this layout-id overload styles the status bar, so a subclass that sets its content
        // from a View gets no status bar styling.
        initStatusBar()
    }

    open fun leftAction() {
        onBackPressed()
    }

    open fun rightAction() {

    }

    override fun onBackPressed() {
        // A screen started with ADD_BACK_STACK=true opens MainActivity and closes itself on back.
        // A screen without the extra defaults to false and gets normal back handling.
        if (intent.getBooleanExtra("ADD_BACK_STACK", false)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // 是否顶部占位，状态栏沉浸显示
    open fun fitsSystemWindows(): Boolean {
        return false
    }

    open fun initStatusBar() { // 设置状态栏
        if (fitsSystemWindows())
            StatusBarUtil.setColorForSwipeBackFitsSystemWindows(this, Color.WHITE, true)
        else
            StatusBarUtil.setColorForSwipeBack(this, Color.WHITE, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.instance.removeActivity(this)
    }

    open fun onTitleBarHandler(v: View, action: Int) {

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
