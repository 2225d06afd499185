/*
 * Serializable holder pairing a game state with a client state; the secondary constructor always
 * sets the game state to EMPTY.
 */
package com.elnora.teach.game.model

import java.io.Serializable

/**
 * 对局状态model
 */
class GameStatus(var gameState: GameState = GameState.EMPTY,var clientGameState: ClientGameState = ClientGameState.DEFAULT) : Serializable {

    constructor(clientGameState: ClientGameState) : this(GameState.EMPTY, clientGameState)
}
