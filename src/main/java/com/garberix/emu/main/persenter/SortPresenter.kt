/*
 * Drives the sort screen around one current game type, which starts as "PSP". Type queries replace
 * that type, while letter queries filter within it. Each list is copied into an ArrayList before
 * it reaches the model. Deletes and edits write to the cache first and then update the model. Core
 * changes use the game remembered by handlerGame.
 */
package com.garberix.emu.main.persenter

import android.app.Activity
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BasePresenter
import com.garberix.emu.cache.deleteGameById
import com.garberix.emu.cache.queryGameListByLetter
import com.garberix.emu.cache.queryGameListByType
import com.garberix.emu.cache.updateGame
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.model.SortModel
import com.garberix.emu.main.ui.activity.GameSortActivity
import com.garberix.emu.widget.gamelist.resetRefresh
import java.util.ArrayList

class SortPresenter(activity: GameSortActivity) : BasePresenter<GameSortActivity>(activity),
    SortModel.Presenter {

    private var model : SortModel.Model? = null
    private var gameType : String? = "PSP"
    private var game : Game ?= null

    override fun init(model: SortModel.Model) {
        this.model = model
        // The first list is pushed before model.init() runs.
        getGameListByType(gameType)
        this.model?.init()
    }

    override fun getGameListByType(game: String?) {
        this.gameType = game
        model?.noticeGameList(ArrayList(queryGameListByType(this.gameType)))
    }

    override fun getGameListByLetter(letter: String) {
        // Uses the type from the last getGameListByType call; for example, after "PSP" and letter
        // "A", it queries PSP games under A.
        model?.noticeGameList(ArrayList(queryGameListByLetter(gameType,letter)))
    }

    override fun deleteGame(gameId: String) {
        // Calls resetRefresh(true) before deleting, which HomePresenter's delete does not do.
        resetRefresh(true)
        deleteGameById(gameId)
        model?.removeGame(gameId)
    }

    override fun modifyGame(game: Game) {
        updateGame(game)
        model?.noticeGameItem(game)
    }

    override fun handlerGame(game: Game) {
        this.game = game
    }

    override fun modifyCore(core: Core) {
        // Does nothing until handlerGame has stored a game; it then copies the core path and
        // persists it through modifyGame.
        if(isNoneNull(core) && game != null) {
            game?.corePath = core.corePath
            modifyGame(game!!)
        }
    }
}
