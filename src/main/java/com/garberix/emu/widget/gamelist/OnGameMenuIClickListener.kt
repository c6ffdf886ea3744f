/*
 * Per-game menu actions: fresh start, cover, name, core, delete and history.
 */
package com.garberix.emu.widget.gamelist

import com.garberix.emu.game.model.bean.Game

interface OnGameMenuIClickListener {

    fun playNew(game: Game)

    fun resetCover(game: Game)

    fun resetName(game: Game)

    fun modifyCore(game: Game)

    fun deleteGame(game: Game)

    fun readHistory(game: Game)
}
