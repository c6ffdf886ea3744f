/*
 * Callbacks the edit helpers use to save a game, show or close dialogs, and continue with a path.
 */
package com.garberix.emu.widget.gamelist

import android.support.v4.app.Fragment
import com.garberix.emu.game.model.bean.Game

interface OnModifyGameListener {
    fun modifyGame(game: Game)
    fun closeDialog()
    fun showDialog(fragment: Fragment)
    fun nextDo(path: String?)
}
