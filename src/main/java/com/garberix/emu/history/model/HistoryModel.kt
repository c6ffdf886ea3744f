/*
 * Defines the two contracts that connect the history screen: Presenter holds the data operations
 * and Model is the view side. The presenter's init calls Model.init with the game, and each reload
 * of the list reaches the view through noticeHistory.
 */
package com.garberix.emu.history.model

import android.support.v4.app.Fragment
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.ui.adapter.HistoryAdapter
import com.garberix.emu.widget.ExpandView

class HistoryModel {
    /**
     * Also receives the expand menu's clicks, and getListener returns the object that handles
     * them.
     */
    interface Presenter : ExpandView.OnClickMenuItemListener {
        fun init(model: Model?)
        fun getHistoryList()
        fun deleteHistoryList(list: List<History>?)
        fun reNameHistory(bean: History?, text: String?)
        fun startGameByHistory(historyPath: String?, index: Int)
        fun getListener(): ExpandView.OnClickMenuItemListener
    }

    /**
     * Also handles game start requests from HistoryAdapter.
     */
    interface Model : HistoryAdapter.GameStartListener {
        fun init(game: Game?)
        fun noticeHistory(list: List<History>?)
        fun showRenameDialog(dialogFragment: Fragment)
        fun showEditTag(bool: Boolean)
        fun backFragment()
        fun backFinish()
        fun getListener(): ExpandView.OnClickMenuItemListener?
    }
}
