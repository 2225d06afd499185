/*
 * Pairs a request id with a result code, optional data and message, where SUCCESS is 1 and FAIL is
 * -1.
 */
package com.evvino.jsbridge.bean

data class JSResult(val requestId: String, val resultCode: Int, val data: String?, val msg: String?) {

    companion object {
        val SUCCESS: Int = 1
        val FAIL: Int = -1
    }

}
