package com.garberix.base.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A gap of [space] px between neighbouring rows of a vertical list; none above the first row or
 * below the last.
 */
class VSpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and -1 for a view no longer in the adapter, get no gap; each later row takes
        // the gap above it.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = space
    }
}
