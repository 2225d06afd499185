/*
 * Contract for observers of three separate state machines (server game state, client-side game
 * state and live broadcast state), each callback receiving the old and new value.
 */
package com.elnora.teach.game.event

import com.elnora.teach.game.model.ClientGameState
import com.elnora.teach.game.model.GameState
import com.elnora.teach.game.model.LiveState

interface IGameStatusListener {

    fun onGameStateChange(oldStatus: GameState, newStatus: GameState)

    fun onClientGameStateChange(oldStatus: ClientGameState, newStatus: ClientGameState)

    fun onLiveStateChange(oldState: LiveState, newState: LiveState)
}
