/*
 * Splits the history list into pages of pageSize entries, each shown by one HistoryListView that
 * is kept in pages and reused. setHistories grows or shrinks pages to the count from getLimit,
 * refreshes every page with its slice, and notifies the pager only when the count changed.
 * getItemPosition returns POSITION_NONE, so that notify rebuilds all pages.
 */
package com.garberix.emu.history.ui.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.garberix.base.api.getChildList
import com.garberix.base.api.getLimit
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.handler.createHistoryListView
import com.garberix.emu.history.handler.getPageViewList
import com.garberix.emu.widget.HistoryListView

class HistoryPagerAdapter(
        private val context: Context
) : PagerAdapter() {
    private var pages = arrayListOf<HistoryListView>()

    private val pageSize = 8

    fun setHistories(histories: List<History>?) {
        val target = getLimit(histories, pageSize)
        val cur = getSize(pages)
        if (cur == 0) {
            // On the first call every page comes from getPageViewList, and the resize loops are
            // skipped.
            pages.addAll(getPageViewList(context, histories))
        } else if (cur > target) {
            // Example: 3 pages and a target of 1 remove the last page twice; the strict comparison
            // above ensures this do-while body is needed at least once.
            do {
                pages.removeAt(getSize(pages) - 1)
            } while (getSize(pages) != target)
        } else if (cur < target) {
            do {
                pages.add(
                    createHistoryListView(
                        context,
                        histories, getSize(pages)
                    )
                )
            } while (getSize(pages) != target)
        }

        for (i in 0 until getSize(pages)) {
            pages[i].refreshData(
                getChildList(
                    histories, i,
                    pageSize
                )
            )
        }
        // When the count is unchanged, refreshData alone updates the pages, and no page is
        // instantiated again.
        if (cur != target) {
            notifyDataSetChanged()
        }
    }

    fun setEditMode(editMode: Boolean) {
        for (view in pages) {
            view.showEdit(editMode)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return getSize(pages)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages.getObj(position)!!
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
