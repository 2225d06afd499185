/*
 * A Kotlin property delegate that stores a String in the "app_preference" file, used as var x by
 * Preference("key", "").
 */
package com.elnora.teach.utils

import android.content.Context
import android.content.SharedPreferences
import com.evvino.yizhan.common.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A text property kept in the app's SharedPreferences under name; default is returned while
 * nothing is stored.
 */
class Preference(private val name: String, private val default: String) : ReadWriteProperty<Any?, String> {

    companion object {
        private const val FILE_NAME = "app_preference"
    }

    /**
     * The file is opened on the first read or write, not at construction, so a delegate may be
     * declared before BaseApplication.appContext is set.
     */
    private val prefs: SharedPreferences by lazy {
        BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * default is returned, never written back, until something is set.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        prefs.getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // apply writes to disk in the background, while a read right after already sees the new
        // value.
        prefs.edit().putString(name, value).apply()
    }
}
