/*
 * Base class for a game session that holds players, game info and a GameStatus, and reports
 * changes to three kinds of state to an optional listener. Each setter first copies the current
 * value into its old field. Only if the new value differs does it store that value and call the
 * listener with old and new. Setting an equal value fires no callback. Subclasses supply
 * currentBlack.
 */
package com.elnora.teach.game

import com.elnora.teach.bean.GameBaseInfo
import com.elnora.teach.bean.GamePlayer
import com.elnora.teach.game.event.IGameStatusListener
import com.elnora.teach.game.model.ClientGameState
import com.elnora.teach.game.model.GameState
import com.elnora.teach.game.model.GameStatus
import com.elnora.teach.game.model.GameTag
import com.elnora.teach.game.model.LiveState

abstract class AbstractGame {
    /**
     * Computed on every read from gameTag, so it follows later changes to gameTag.
     */
    val liveGame :Boolean //是否是直播
        get() = gameTag == GameTag.TAG_LIVE

    var blackPlayer : GamePlayer? = null
    var whitePlayer : GamePlayer? = null
    var eventListener : IGameStatusListener? = null
    var gameId: String? = null
    var gameInfo : GameBaseInfo? = null
    var appeal : Boolean? = null//是否申诉成功
    var roomCode :String? = null//房间号
    val gameStatus = GameStatus()

    var currentLiveState = LiveState.STATE_PREVIEW
    var gameTag : GameTag = GameTag.TAG_GAME
    var oldClientGameState:ClientGameState = gameStatus.clientGameState
    var oldGameState : GameState = gameStatus.gameState
    var oldLiveState = currentLiveState

    fun getCurrentGameState() : GameState {
        return gameStatus.gameState
    }
    fun setGameState(gameState: GameState) {
        // Runs even when nothing changes, so after any call this field holds the state from just
        // before that call.
        oldGameState = gameStatus.gameState
        if (oldGameState != gameState) {
            gameStatus.gameState = gameState
            eventListener?.onGameStateChange(oldGameState,gameState)
        }
    }

    fun getClientGameState(): ClientGameState {
        return gameStatus.clientGameState
    }
    fun setClientGameState(clientGameState: ClientGameState) {
        oldClientGameState = gameStatus.clientGameState
        if (oldClientGameState != clientGameState) {
            gameStatus.clientGameState = clientGameState
            eventListener?.onClientGameStateChange(oldClientGameState,clientGameState)
        }
    }
    fun setLiveState(liveState: LiveState) {
        oldLiveState = currentLiveState
        if (oldLiveState != liveState) {
            currentLiveState = liveState
            eventListener?.onLiveStateChange(oldLiveState,liveState)
        }
    }
    abstract fun currentBlack(): Boolean
}
