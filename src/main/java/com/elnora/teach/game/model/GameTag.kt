package com.elnora.teach.game.model

/**
 * 对局标签
 */
enum class GameTag(val value:Int,val desc:String) {

    /**
     * 普通对局的标记
     */
    TAG_GAME(0,"对局"),

    /**
     * 直播的标记
     */
    TAG_LIVE(1,"直播")

}
