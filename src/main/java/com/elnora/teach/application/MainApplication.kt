/*
 * Application subclass that installs multidex and tries to stop the finalizer watchdog thread when
 * the context is attached. On create, it publishes itself and a main-thread Handler through
 * companion fields and turns on Umeng logging before the Umeng pre-initialisation.
 */
package com.elnora.teach.application

import android.content.Context
import android.os.Handler

import androidx.multidex.MultiDex

import com.elnora.teach.utils.UMHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.commonsdk.UMConfigure
import com.evvino.yizhan.common.BaseApplication

class MainApplication : BaseApplication() {
    companion object {
        /**
         * Set in onCreate; because it is lateinit, reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        @Volatile
        lateinit var instance : MainApplication
        @Volatile
        lateinit var applicationHandler:Handler
    }
    var serviceActive  = false
    @Volatile
    private var applicationInited = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Bound to the main looper, so anything posted through applicationHandler runs on the UI
        // thread.
        applicationHandler = Handler(applicationContext.mainLooper)

        UMConfigure.setLogEnabled(true)
        UMHelper.preInit(this)
        regToWx()
    }

    /**
     * 安装multidex并停止FinalizerWatchdogDaemon
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //multidex分包
        MultiDex.install(this)
        stopFinalizerWatchdog()
    }

    // 通过反射调用 FinalizerWatchdogDaemon 父类的 stop 方法
    private fun stopFinalizerWatchdog() {
        try {
            // Looks up the nested daemon class by name. If the class, the superclass's stop method
            // or the INSTANCE field is missing, the exception is only printed and startup
            // continues.
            val clazz = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            val superclass = clazz.superclass ?: return
            val declaredMethod = superclass.getDeclaredMethod("stop")
            declaredMethod.isAccessible = true
            val declaredField = clazz.getDeclaredField("INSTANCE")
            declaredField.isAccessible = true
            declaredMethod.invoke(declaredField.get(null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private var api: IWXAPI? = null
    private fun regToWx() {
    }
}
