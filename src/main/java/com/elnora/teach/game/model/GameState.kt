/*
 * Game lifecycle states with a description and numeric code; the codes are sparse and do not
 * follow ordinal order.
 */
package com.elnora.teach.game.model

/**
 * 对局状态定义
 */
enum class GameState(val des: String, val code: Int) {
    EMPTY("空闲", 0),
    IN_GAME("游戏中", 2),
    OVER("结束", 8),
    STOP("封盘", 9),
    DELETE("回收", 4),
    AI("AI对局", 113);
}
