/*
 * Grid of play history entries in four columns with even spacing, backed by a HistoryAdapter that
 * calls back here when an entry is started. Starting an entry is sent as a HistoryEvent on the
 * default EventBus rather than handled here. refreshData clears selection state before replacing
 * the list, and showEdit switches the adapter's edit mode.
 */
package com.garberix.emu.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.support.v7.widget.RecyclerView
import com.garberix.base.widget.GridSpacingItemDecoration
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.handler.cleanSelect
import com.garberix.emu.history.model.event.HistoryEvent
import com.garberix.emu.history.ui.adapter.HistoryAdapter
import org.greenrobot.eventbus.EventBus

/**
 * 历史列表
 */
class HistoryListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle), HistoryAdapter.GameStartListener {


    /** 历史适配 */
    private var historyAdapter: HistoryAdapter? = null

    /**
     * The starting value of 4 is replaced in init() by the dp_4 dimension in pixels.
     */
    private var space = 4

    private var spanCount = 4

    private var historyList: List<History>? = null

    init {
        init()
    }

    private fun init() {
        // 布局管理
        layoutManager = GridLayoutManager(context, spanCount)
        // 分割线
        space = resources.getDimensionPixelSize(R.dimen.dp_4)
        // Uses the same spanCount as the layout manager so the spacing lines up with the columns.
        addItemDecoration(GridSpacingItemDecoration(spanCount, space, true))
        // 适配
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        historyAdapter = HistoryAdapter(this)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        setAdapter(historyAdapter)
    }

    // ----- 回调 -----
    /** 启动游戏 */
    override fun startGame(historyPath: String?, index: Int) {
        EventBus.getDefault().post(HistoryEvent(historyPath, index))
    }

    /** 更新列表 */
    fun refreshData(list: List<History>?) {
        // Selection is cleared both here and in the adapter before the new list is set, so no old
        // selection carries over to the new entries.
        cleanSelect() // 清除选中状态
        this.historyAdapter?.clearSelection() // 清除选中列表
        this.historyAdapter?.setHistoryList(list) // 更新UI
    }

    /** 编辑模式 */
    fun showEdit(isEdit: Boolean) {
        this.historyAdapter?.setEditMode(isEdit)
    }
}
