/*
 * Supplies a RecyclerView adapter base that tracks one selected position, where -1 means none.
 * Every item view is given a fixed width and height taken from dimension resources. zoomView keeps
 * the full height for the selected item and shrinks other items to 88% of it. Item refreshes are
 * posted through a Handler after a short delay, and each subclass must implement selectPosition.
 */
package com.garberix.emu.widget.gamelist

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getResources
import com.garberix.emu.R

abstract class BaseGameAdapter<VH : BaseViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Adapter position of the selected item; -1 means nothing is selected, which both isSelect and
     * hasSelect depend on.
     */
    var select = -1

    private var defaultWidth = getResources().getDimensionPixelSize(R.dimen.dp_150)

    private var defaultHeight = getResources().getDimensionPixelSize(R.dimen.dp_250)

    /**
     * When true, GameListView does not pick a new selection after scrolling stops.
     */
    var isHandle = false

    protected fun initAdapterLayout(view: View) {
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = defaultWidth
        layoutParams.height = defaultHeight
        view.layoutParams = layoutParams
    }

    protected fun zoomView(view: View, isZoom: Boolean) {
        // Only the height is scaled; for example, a 500px default height becomes 440px when not
        // zoomed, and the width stays as set.
        val scale = if (isZoom) 1f else 0.88f
        val layoutParams = view.layoutParams
        layoutParams.height = (defaultHeight * scale).toInt()
        view.layoutParams = layoutParams
    }

    protected fun isSelect(position: Int): Boolean {
        return position == select
    }

    protected fun noticeItemDataChanged(position: Int) {
        noticeItemDataChanged(position, 10L)
    }

    /**
     * Negative positions, such as the -1 no-selection value, are ignored. notifyItemChanged is
     * posted to the calling thread's looper, so it runs after the current work rather than in the
     * middle of it.
     */
    protected fun noticeItemDataChanged(position: Int, delayTime: Long) {
        if (position < 0) return
        Handler().postDelayed({ notifyItemChanged(position) }, delayTime)
    }

    fun hasSelect(): Boolean {
        return select != -1
    }

    val itemWidth: Int
        get() = defaultWidth

    val itemHeight: Int
        get() = defaultHeight

    /**
     * True only when getSize reports four or more items.
     */
    fun <T> isEnable(list: List<T>?): Boolean {
        return getSize(list) >= 4
    }

    abstract fun selectPosition(position: Int)

    fun getViewHolder(holder: VH): VH {
        return holder
    }
}
