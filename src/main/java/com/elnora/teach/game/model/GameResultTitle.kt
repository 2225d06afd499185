/*
 * All nine pairings of first-side and second-side outcomes, each stored as a comma-joined pair
 * such as "1,-1".
 */
package com.elnora.teach.game.model

/**
 * 比赛结果定义
 */
enum class GameResultTitle(val result: String) {
    //第一个表示先手方结果，第二个表示后手方结果，-1为负，0为和，1为胜
     LOSE_LOSE("-1,-1"),
     LOSE_DRAW("-1,0"),
     LOSE_WIN("-1,1"),
     DRAW_LOSE("0,-1"),
     DRAW_DRAW("0,0"),
     DRAW_WIN("0,1"),
     WIN_LOSE("1,-1"),
     WIN_DRAW("1,0"),
     WIN_WIN("1,1")
}
