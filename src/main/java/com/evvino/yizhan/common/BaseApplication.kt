/*
 * At startup, stores the application context, its resources and a main-looper Handler in companion
 * fields, so code without its own Context can reach them. It also builds a log configuration and
 * logs it. These fields are lateinit, so reading them before onCreate runs throws.
 */
package com.evvino.yizhan.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.evvino.yizhan.common.util.LogUtils

open class BaseApplication : MultiDexApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
        lateinit var appResources: Resources
        @Volatile
        lateinit var applicationHandler: Handler
    }

    override fun onCreate() {
        super.onCreate()
        //first default init
        appContext = this
        appResources = appContext.resources
        val logCfg = LogUtils.Builder()
            .setLogSwitch(false)// 日志总开关
            .setConsoleSwitch(false)// 控制台日志开关
            .setGlobalTag(null)// 全局默认tag
            .setLogHeadSwitch(true)// 日志头开关
            .setLog2FileSwitch(false)// 文件日志开关
            .setDir("")// 文件存储目录
            .setBorderSwitch(false)// 边框开关
            .setConsoleFilter(Log.VERBOSE)// 控制台日志过滤
            .setFileFilter(Log.VERBOSE)// 文件日志过滤
        LogUtils.d(logCfg.toString())
        // Runnables posted here run on the main thread, and @Volatile makes this assignment
        // visible to other threads.
        applicationHandler = Handler(applicationContext.mainLooper)
    }
}
