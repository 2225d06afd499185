package com.elnora.teach.bean

class PushBean {

    var i: String? = null//消息ID
    var op: String? = null  //操作类型
    var tp: Int? = null//推送类型1-纯净 2-文本 3-图文 4-视频 5-开启webview
    var m: String? = null//消息文本
    var od: String? = null//请求内容
    var r: String? = null
    var f: String? = null
    var a: String? = null
    /**
     * Unlike the nullable fields above, t defaults to 0 when absent.
     */
    var t:Int = 0
}
