/*
 * Immutable value pair of a module string and a method string, compared by data-class equality.
 */
package com.evvino.jsbridge.bean

data class ModuleData(val module: String, val method: String)
