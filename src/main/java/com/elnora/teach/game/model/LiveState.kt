/*
 * Live broadcast lifecycle states with a description and code; STATE_INVALID is the only one with
 * a negative code.
 */
package com.elnora.teach.game.model

/**
 * 直播状态定义
 */
enum class LiveState(val des: String, val code: Int) {
    STATE_EMPTY("草稿", 0),
    STATE_PREVIEW("预告中", 2),
    STATE_LIVE("直播中", 8),
    STATE_OVER("直播结束", 4),
    STATE_INVALID("无效对局", -4);
}
