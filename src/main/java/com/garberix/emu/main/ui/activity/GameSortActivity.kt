package com.garberix.emu.main.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.MotionEvent
import android.view.View

import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.handler.closeDialogFragment
import com.garberix.emu.main.handler.isIntercept
import com.garberix.emu.main.handler.selectCoreFragment
import com.garberix.emu.main.handler.showDialogFragment
import com.garberix.emu.main.model.SortModel
import com.garberix.emu.main.model.viewholder.SortViewHolder
import com.garberix.emu.main.persenter.SortPresenter
import com.garberix.emu.widget.gamelist.WindowEvent
import com.garberix.emu.widget.gamelist.handNoCoreStartGame
import com.garberix.emu.widget.gamelist.readGameHistory
import com.garberix.emu.widget.gamelist.showChoiceForCore
import com.garberix.emu.widget.gamelist.showEditForName
import com.garberix.emu.widget.gamelist.showSelectForCover
import com.garberix.emu.widget.gamelist.startGame
import com.garberix.emu.widget.gamelist.startNew
import com.garberix.emu.window.GameMenuDialog

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sort screen. Handles the presenter's game-list callbacks, game menu actions and dialog events
 * posted on the EventBus.
 */
class GameSortActivity : BaseActivity(), SortModel.Model {

    /**
     * Stays null until initView runs, so every call through ?. before that is a no-op.
     */
    var viewHolder: SortViewHolder? = null
        private set

    private  var presenter: SortModel.Presenter? = null

    override fun getContentView(): View {
        return createView(this, R.layout.activity_game_sort)
    }

    override fun initView(view: View) {
        // Registered here and unregistered in onDestroy. Registration must pair with that call, or
        // EventBus keeps a reference to a destroyed activity.
        EventBus.getDefault().register(self())
        viewHolder = SortViewHolder(view)
        // The presenter is built before init is called on it, and the view holder exists before
        // either, so callbacks fired during init find a view holder.
        presenter = SortPresenter(self())
        presenter?.init(self())
    }

    override fun init() {
        viewHolder?.init(self())
    }

    /**
     * When isIntercept claims the event, it is consumed and never reaches the view hierarchy.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean =
            if (isIntercept(this, event)) true else super.dispatchTouchEvent(event)

    override fun backFinish() = finish()

    override fun onLetterChange(letter: String) {}

    override fun onPlatformSelected(platform: String?) {
        // The view holder is reset before the new platform's list is requested, so stale rows are
        // cleared before the refresh arrives.
        viewHolder?.reset()
        presenter?.getGameListByType(platform)
    }

    override fun scrollComplete(letter: String) {
        presenter?.getGameListByLetter(letter)
    }

    override fun onMenuClick(game: Game) {
        GameMenuDialog.instance()
                .withActivity(this)
                .setGame(game)
                .setListener(this)
                .showDialog()
    }

    override fun noticeGameList(list: ArrayList<Game>?) {
        viewHolder?.refreshGameList(list)
    }

    override fun noticeGameItem(game: Game) {
        viewHolder?.refreshGameItem(game)
    }

    override fun removeGame(gameId: String) {
        viewHolder?.removeGame(gameId)
    }

    /**
     * A playable game starts fresh directly. Otherwise the no-core path runs with true for a new
     * game.
     */
    override fun playNew(game: Game) {
        if (game.canPlay())
            startNew(this, game)
        else
            handNoCoreStartGame(this, true, game, self())
    }

    override fun onPlay(game: Game) {
        startGame(this, game)
    }

    override fun onNotPlayable(game: Game) {
        handNoCoreStartGame(this, false, game, self())
    }

    override fun modifyCore(game: Game) {
        // corePath is passed as is, even when null or empty.
        showChoiceForCore(this, getFalse(), game.corePath, self())
    }

    override fun readHistory(game: Game) {
        readGameHistory(this, game)
    }

    override fun resetName(game: Game) {
        showEditForName(this, getTrue(), game, self())
    }

    override fun resetCover(game: Game) {
        showSelectForCover(this, getTrue(), game, self())
    }

    override fun deleteGame(game: Game) {
        presenter?.deleteGame(game.md5Code)
    }

    override fun modifyGame(game: Game) {
        presenter?.modifyGame(game)
    }

    override fun showDialog(fragment: Fragment) {
        showDialogFragment(this, fragment)
    }

    override fun closeDialog() {
        closeDialogFragment(this)
    }

    override fun nextDo(path: String?) {
        selectCoreFragment(this, path)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectGameThead(event: Game) {
        presenter?.handlerGame(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoreThead(event: Core) {
        // The core change is applied before the dialog is closed, so the selection is handled even
        // though the dialog goes away.
        presenter?.modifyCore(event)
        closeDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelWindowThead(event: WindowEvent) {
        closeDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(self())
    }

    private fun self() = this

    companion object GameSortLauncher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, GameSortActivity::class.java))
        }
    }
}
