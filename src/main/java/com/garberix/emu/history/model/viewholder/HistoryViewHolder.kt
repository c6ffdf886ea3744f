/*
 * Binds the history screen's views: toolbar, expand menu, pager, page indicator and dialog
 * backdrop. init must run first because it sets the pager's adapter, the menu listener and the
 * back action. After that, refreshData replaces the list, clears the stored selection, collapses
 * the menu and updates the indicator. showDialog and showEditTag change only the backdrop and the
 * adapter's edit mode.
 */
package com.garberix.emu.history.model.viewholder

import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import com.garberix.base.api.getLimit
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle as setToolbarTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.control.common.LeadView
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.handler.cleanSelect
import com.garberix.emu.history.model.HistoryModel
import com.garberix.emu.history.ui.adapter.HistoryPagerAdapter
import com.garberix.emu.widget.ExpandView

class HistoryViewHolder(view: View) : BaseViewHolder(view) {

    private val toolbar = getView(R.id.toolbar) as Toolbar
    private val expandMenu = getView(R.id.expandMenu) as ExpandView
    private val historyPager = getView(R.id.historyPager) as ViewPager
    private val leadView = getView(R.id.leadView) as LeadView
    private val dialogBg: View = getView(R.id.dialogBg)
    private var adapter: HistoryPagerAdapter? = HistoryPagerAdapter(context)

    fun init(game: Game?, listener: HistoryModel.Model?) {
        // Clears selections left over from an earlier visit so the menu actions do not act on
        // stale ids.
        cleanSelect()
        expandMenu.setOnClickMenuListener(listener?.getListener())
        setToolbarTitle(toolbar, game?.name)
        toolbar.setTitleColor(R.color.white)
        // Links the page indicator to the pager so that it follows page changes.
        leadView.bindWithViewPager(historyPager)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener {
            listener?.backFinish()
        })
        historyPager.adapter = adapter
    }

    private fun setExpanded(expand: Boolean) {
        if (expand) {
            expandMenu.expand()
        } else {
            expandMenu.shrink()
            // Collapsing also changes the rename and delete state of the menu, because the
            // selection is cleared along with it.
            expandMenu.canRename(getFalse())
            expandMenu.canDelete(getFalse())
        }
    }

    fun refreshData(list: List<History>?) {
        // The list is being replaced, so ids selected before no longer apply.
        cleanSelect()
        adapter?.setHistories(list)
        setExpanded(getFalse())
        // Uses the same getLimit(list, 8) as getPageViewList, so the indicator and the pages use
        // the same page size.
        leadView.setList(getLimit(list, 8))
    }

    fun showDialog(isShow: Boolean) {
        // The backdrop is made visible before the fade so that a fade-in can be seen. On fade-out
        // it is set INVISIBLE only in onAnimationEnd, after it reaches alpha 0. A cancelled
        // animation leaves it visible.
        dialogBg.visibility = View.VISIBLE
        val alpha = if (isShow) 1.0f else 0.0f
        ViewCompat.animate(dialogBg).alpha(alpha).setDuration(400).setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationEnd(view: View?) {
                if (!isShow) {
                    dialogBg.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(view: View?) {
            }

            override fun onAnimationStart(view: View?) {
            }

        }).start()
    }

    fun showEditTag(bool: Boolean) {
        adapter?.setEditMode(bool)
    }
}
