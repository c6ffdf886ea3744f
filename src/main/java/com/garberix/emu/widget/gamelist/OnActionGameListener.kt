/*
 * Callbacks for editing, handling or deleting a game by id, and for changing a core.
 */
package com.garberix.emu.widget.gamelist

import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game

interface OnActionGameListener {

    fun modifyGame(game: Game)

    fun handlerGame(game: Game)

    fun modifyCore(core: Core)

    fun deleteGame(gameId: String)
}
