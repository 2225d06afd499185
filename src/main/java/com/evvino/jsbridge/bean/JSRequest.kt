/*
 * Holds one request: its id, a method name and a string payload that can be reassigned.
 */
package com.evvino.jsbridge.bean

data class JSRequest(val requestId: String, val method: String, var data: String)
