package com.garberix.base.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A gap of [space] px between neighbouring items of a horizontal list; none before the first
 * item or after the last.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and -1 for a view no longer in the adapter, get no gap; each later item
        // takes the gap on its left.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
