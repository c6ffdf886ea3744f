package com.garberix.base.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Equal gaps of [spacing] px between the cells of a grid of [spanCount] columns, each item taking
 * one span. With [includeEdge] the outer edges get the same gap as well; without it only the gaps
 * between cells are added.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // A row holds spanCount + 1 gaps with edges (spanCount - 1 without); they are shared out so
        // every column gives up the same width, e.g. 4 columns, 20 px, edges: left/right of
        // column 0..3 are 20/5, 15/10, 10/15, 5/20.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets a top gap, and every row a bottom one, so rows end up
            // spacing apart.
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // e.g. 4 columns, 20 px: left/right of columns 0..3 are 0/15, 5/10, 10/5, 15/0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only rows after the first get a top gap, so nothing sits above the first row or
            // below the last.
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
