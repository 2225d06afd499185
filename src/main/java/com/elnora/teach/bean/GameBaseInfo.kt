/*
 * Serializable holder for one game, problem or live broadcast: board setup, clock settings,
 * players, and live or replay status. Nearly every field is nullable, so values the source never
 * supplied stay null instead of taking a default.
 */
package com.elnora.teach.bean

import java.io.Serializable

class GameBaseInfo : Serializable {
    var handicap: Int? = null
    var komi: Float? = null
    var boardSize: Int? = null
    var gameTime: Long? = null
    var byoyomi: Int? = null
    var startTime //开始行棋时间
            : Long? = null
    var rule: String? = null
    var players: List<GamePlayer>? = null
    var colorType // 明棋
            : Int? = null
    var status: Int? = null
    var tag //1-回放 2-直播 3-普通题
            : Int? = null
    var stepTime //步时
            : Int? = null
    var byoyomiTimesLeft // 读秒次数
            : Int? = null
    var rewardTime: Int? = null//打赏读秒
    var rewardScore: Boolean? = null//是否有打赏时间选项

    var step: Int? = null//当前进行到第几步,该条数据只在回放时会返回
    var fen: String? = null

    /**
     * bookId and endAt are private with no accessors here, so other classes cannot read them,
     * though Java serialization still writes them.
     */
    private var bookId: String? = null
    private var endAt: Long? = null
    var startAt: Long? = null
    var title: String? = null
    var lspid: String? = null
    /**
     * readCount and followNum default to 0 rather than null, so callers always get a number even
     * when the value was never set.
     */
    var readCount: Int = 0 //阅读量
    var followNum: Int = 0 //关注

    // 1:排队 2:请耐心等待 3:感谢您的等待  4:2 5:3 6:游戏结束,选择分析 7:回放 8:比赛结束
    var liveState : Int? = null //状态 1:开始直播 2:打谱中 3:暂停 4: 本轮比赛结束
    var id: String? = null
    var createAt: Long? = null

    var type : Int? = null//1- 双人围棋对局 2-逐个猜点
    var tags: String? = null

    var liveNickName: String? =null
    var boutName: String? = null
    var description: String? = null
    var chessbook: String? = null
    var chessbookType: String? = null
    var resultTitle: String? = null // 结果标题
    var resultHeader: String? = null // 结果头像
    /**
     * The private setter applies only to resultDesc, so other classes can read it but not assign
     * it, while resultTitle and resultHeader stay publicly settable.
     */
    var resultDesc: String? = null // 结果描述
        private set

    var publicGame: Boolean = false //可观战
    var orderNumber: Long? = null
    var roundTitle: String? = null //轮次显示标题，用于直播展示
    var round: Int? = null //轮次
    var tableNum: Int? = null
    var roomCode: String? = null //语音房间号
}
