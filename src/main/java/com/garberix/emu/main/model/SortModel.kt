/*
 * Contract for the sorting screen. The view forwards side-bar letter touches, platform selection
 * and game menu actions. The presenter filters games by letter or by a nullable type. It sends
 * results back through noticeGameList, noticeGameItem and removeGame.
 */
package com.garberix.emu.main.model

import com.garberix.control.slid.WaveSideBarView
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.ui.adapter.PlatformAdapter
import com.garberix.emu.main.ui.adapter.TypeGameAdapter
import com.garberix.emu.widget.gamelist.OnActionGameListener
import com.garberix.emu.widget.gamelist.OnGameMenuIClickListener
import com.garberix.emu.widget.gamelist.OnModifyGameListener

class SortModel{
    interface Presenter : OnActionGameListener{
        fun init(model: Model)
        fun getGameListByLetter(letter: String)
        fun getGameListByType(gameType: String?)
    }
    interface Model : WaveSideBarView.OnTouchLetterChangeListener, PlatformAdapter.OnPlatformSelectedListener,
            TypeGameAdapter.OnGameActionListener, OnGameMenuIClickListener, OnModifyGameListener{
        fun init()
        fun backFinish()
        fun noticeGameList(list: ArrayList<Game>)
        fun noticeGameItem(game: Game)
        fun removeGame(game: String)
    }
}
