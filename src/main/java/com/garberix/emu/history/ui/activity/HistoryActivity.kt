/*
 * Hosts the history screen as the view side of HistoryModel, passing what the presenter supplies
 * on to HistoryViewHolder. It registers on the default EventBus in initView and unregisters in
 * onDestroy, so HistoryEvent posts reach onStartGameEvent only between those two calls. The
 * history list is requested again on every onStart. Rename dialogs are shown as fragments, and
 * opening or closing one also switches the view holder's dialog state.
 */
package com.garberix.emu.history.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View

import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.backFragment
import com.garberix.base.sdk.cardAnimTransactionFragment
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.model.HistoryModel
import com.garberix.emu.history.model.event.HistoryEvent
import com.garberix.emu.history.model.viewholder.HistoryViewHolder
import com.garberix.emu.history.presenter.HistoryPresenter
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.ExpandView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryActivity : BaseActivity(), HistoryModel.Model {

    companion object {
        /**
         * The game goes in as the string that getJson produces, under the "game_json" extra; a
         * null game is handed to getJson as is.
         */
        fun start(context: Context, game: Game?) {
            context.startActivity(Intent(context, HistoryActivity::class.java).apply {
                putExtra("game_json", getJson(game))
            })
        }
    }

    private var viewHolder: HistoryViewHolder? = null

    private var presenter: HistoryModel.Presenter? = null

    override fun getContentView() = createView(this, R.layout.activity_history)

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        presenter = HistoryPresenter(this@HistoryActivity)
        // The view holder is assigned before presenter.init runs, so any callback from init into
        // this Model finds it already set.
        viewHolder = HistoryViewHolder(view)
        presenter?.init(this@HistoryActivity)

    }

    override fun init(game: Game?) {
        this.viewHolder?.init(game, this)
    }

    override fun getListener(): ExpandView.OnClickMenuItemListener? {
        return this.presenter?.getListener()
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the screen becomes visible, not only after creation, so the list reloads
        // whenever the user returns here.
        this.presenter?.getHistoryList()
    }

    override fun backFinish() {
        this.finish()
    }

    override fun backFragment() {
        backFragment(this.supportFragmentManager)
        // Pairs with showRenameDialog: the fragment is popped and the dialog state is set back
        // with getFalse().
        this.viewHolder?.showDialog(getFalse())
    }

    override fun noticeHistory(list: List<History>?) {
        this.viewHolder?.apply {
            refreshData(list)
        }
    }

    override fun showRenameDialog(dialogFragment: Fragment) {
        this.viewHolder?.showDialog(getTrue())
        cardAnimTransactionFragment(this.supportFragmentManager, R.id.fragment_content, dialogFragment)
    }

    override fun showEditTag(isEdit: Boolean) {
        this.viewHolder?.apply {
            showEditTag(isEdit)
        }
    }

    override fun startGame(historyPath: String?, index: Int) {
        this.presenter?.startGameByHistory(historyPath, index)
    }

    /**
     * Delivered on the main thread, so the presenter is called there whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartGameEvent(event: HistoryEvent) {
        this@HistoryActivity.startGame(event.getHistoryPath(), event.getIndex())
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
