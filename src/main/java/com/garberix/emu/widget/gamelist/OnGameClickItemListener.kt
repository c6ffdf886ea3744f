/*
 * List click callbacks that add last-played launch, scanning, adding, no-core start and
 * selection-change notice to the menu actions.
 */
package com.garberix.emu.widget.gamelist

import com.garberix.emu.game.model.bean.Game

interface OnGameClickItemListener : OnGameMenuIClickListener {

    ///启动上一次玩的游戏游戏
    fun playLast(game: Game)

    ///启动扫描
    fun scanGame()

    ///启动添加游戏
    fun addGame()

    fun handNoCoreToPlay(isNew: Boolean, game: Game)

    fun noticeItemSelectChange()
}
