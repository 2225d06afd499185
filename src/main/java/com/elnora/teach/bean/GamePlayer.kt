package com.elnora.teach.bean

import java.io.Serializable

/**
 * A player of a game (GameBaseInfo.players, AbstractGame.blackPlayer/whitePlayer). Nothing reads
 * a field of it yet, so it has none; Serializable like GameBaseInfo that holds it.
 */
class GamePlayer : Serializable
