/*
 * Declares the contract between the home screen's presenter and its view. The view side (Model)
 * handles toolbar menu, scan-result, game-click and game-modify callbacks. The presenter loads,
 * saves and batch-saves games. It pushes changes back through Model's noticeGameList, createGame,
 * noticeGameItem and removeGame.
 */
package com.garberix.emu.main.model

import android.content.Intent
import android.support.v7.widget.Toolbar
import com.garberix.base.systembean.FileBean
import com.garberix.brower.tools.ScanTask
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.widget.gamelist.OnActionGameListener
import com.garberix.emu.widget.gamelist.OnGameClickItemListener
import com.garberix.emu.widget.gamelist.OnModifyGameListener
import java.io.File

class HomeModel{
    interface Presenter: OnActionGameListener {
        fun init(model: Model)
        fun refreshGameList()
        fun saveGame(file: File?)
        fun addGameList(list: List<FileBean>)
        fun batchSaveGame(list: List<FileBean>)
        fun getQQGroupKey()
        fun handlerEvent(event: SelectEvent)
        fun getFileBean(intent: Intent): FileBean?
    }
    interface Model : Toolbar.OnMenuItemClickListener, ScanTask.OnScanResultListener, OnGameClickItemListener, OnModifyGameListener {
        fun init(model: Model)
        fun noticeGameList(hasScroll: Boolean, list: ArrayList<Game>)
        fun createGame(game: Game)
        fun noticeGameItem(game: Game)
        /**
         * Games are removed by their id string rather than by a Game object.
         */
        fun removeGame(gameId: String)
    }
}
