package com.garberix.emu.history.presenter

import android.util.Log
import android.view.View
import com.garberix.base.common.BasePresenter
import com.garberix.base.manager.deleteFile
import com.garberix.base.sdk.md5Decode
import com.garberix.emu.R
import com.garberix.emu.cache.deleteHistoryById
import com.garberix.emu.cache.queryHistoryListByGameMd5
import com.garberix.emu.cache.updateHistory
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.history.handler.getIntentGame
import com.garberix.emu.history.handler.getSelectHistory
import com.garberix.emu.history.handler.getSelectHistoryList
import com.garberix.emu.history.model.HistoryModel
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.widget.ExpandView
import com.garberix.emu.window.EditDialog

/**
 * Presenter for the history screen. It is also its own menu-item listener, so getListener hands
 * back this instance.
 */
class HistoryPresenter(activity: HistoryActivity) : BasePresenter<HistoryActivity>(activity), HistoryModel.Presenter {

    private var game: Game? = null
    private var histories: List<History>? = null
    private var model: HistoryModel.Model? = null

    override fun init(model: HistoryModel.Model?) {
        // The game comes from the launching intent's JSON extra and is held for the screen's
        // lifetime. A null md5Code then feeds the history query.
        game = activity.getIntentGame()
        this.model = model
        this.model?.init(game)
    }

    override fun getListener(): ExpandView.OnClickMenuItemListener {
        return this
    }

    override fun getHistoryList() {
        // The cached list is what itemMenu resolves selections against, so it must be refreshed
        // after every delete or rename.
        histories = queryHistoryListByGameMd5(game?.md5Code)
        Log.e("jsonList", "" + "12".md5Decode())
        model?.noticeHistory(histories)
    }

    override fun deleteHistoryList(list: List<History>?) {
        // A null list is treated as a caller error rather than a no-op. getSelectHistoryList never
        // returns null.
        if (list == null) throw NullPointerException()
        for (history in list) {
            val id = history.id
            // The database row is removed before the cover and save files are deleted. The list is
            // reloaded once at the end, not per item.
            deleteHistoryById(id)
            history.cover.deleteFile()
            history.file.deleteFile()
        }
        getHistoryList()
    }

    override fun reNameHistory(bean: History?, text: String?) {
        // Nothing happens when no history is selected, so a null bean neither writes nor reloads.
        bean?.let {
            it.name = text
            updateHistory(it)
            getHistoryList()
        }
    }

    override fun expandMenu(bool: Boolean) {
        model?.showEditTag(bool)
    }

    override fun itemMenu(v: View?) {
        when (v?.id) {
            R.id.ivDelete -> {
                // Deletes every entry whose id is in the persisted selection set, which may be
                // empty.
                deleteHistoryList(getSelectHistoryList(histories))
            }
            R.id.ivRename -> {
                // Rename acts on the first selected entry found in list order. The dialog is still
                // shown when none is selected, and commit then does nothing.
                val bean = getSelectHistory(histories)
                val dialogFragment = EditDialog.newInstance(bean?.name)
                dialogFragment.setListener(object : EditDialog.OnEditListener {
                    override fun commit(text: String) {
                        reNameHistory(bean, text)
                        // The dialog is dismissed on both commit and cancel.
                        model?.backFragment()
                    }

                    override fun cancel() {
                        model?.backFragment()
                    }
                })
                model?.showRenameDialog(dialogFragment)
            }
        }
    }

    override fun startGameByHistory(historyPath: String?, index: Int) {
        GameActivity.GameLauncher.launchFromHistory(activity, game, historyPath, index)
    }
}
