package com.garberix.base.widget

import android.app.Application
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItemDecorationTest {

    // A list of `count` items 50 px high (and 50 px wide unless given), laid out at 420 x 400 px.
    private fun layOut(manager: RecyclerView.LayoutManager, decoration: RecyclerView.ItemDecoration, count: Int, itemWidth: Int = 50) =
        RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = manager
            addItemDecoration(decoration)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = count
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(itemWidth, 50)
                    }) {}
            }
            // A 420 px width split across 4 columns gives cells of 105 px.
            measure(MeasureSpec.makeMeasureSpec(420, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
            layout(0, 0, 420, 400)
        }

    @Test
    fun gridWithEdgesHasEqualGapsAndEqualCells() {
        // MATCH_PARENT lets each item fill its cell less the decorations, which is how equal
        // widths can be checked.
        val list = layOut(GridLayoutManager(RuntimeEnvironment.getApplication(), 4), GridSpacingItemDecoration(4, 20, true), 8, ViewGroup.LayoutParams.MATCH_PARENT)
        val manager = list.layoutManager!!
        // 4 cells of 105 px each give up 25 px, so every item is 80 px wide with 20 px between
        // the edges and the items and between neighbours.
        val lefts = (0 until 4).map { list.getChildAt(it).left }
        // Each left is the cell start plus its left gap: 0+20, 105+15, 210+10, 315+5.
        assertEquals(listOf(20, 120, 220, 320), lefts)
        (0 until 8).forEach { assertEquals(80, list.getChildAt(it).width) }
        // Edge item of the first row: 20 px left, 5 px right, the top edge gap and the row gap.
        val first = list.getChildAt(0)
        assertEquals(20, manager.getLeftDecorationWidth(first))
        assertEquals(5, manager.getRightDecorationWidth(first))
        assertEquals(20, manager.getTopDecorationHeight(first))
        // The first row also gets the 20 px row gap below it.
        assertEquals(20, manager.getBottomDecorationHeight(first))
        // Middle item of the second row: no top gap, the row above already leaves 20 px.
        val middle = list.getChildAt(5)
        // Column 1 gets 15 px left and 10 px right. The sum is 25, the same as every other cell.
        assertEquals(15, manager.getLeftDecorationWidth(middle))
        assertEquals(10, manager.getRightDecorationWidth(middle))
        assertEquals(0, manager.getTopDecorationHeight(middle))
        // The first row takes 20 top + 50 item + 20 bottom = 90 px.
        assertEquals(20 + 50 + 20, middle.top)
        // Right edge item.
        assertEquals(20, manager.getRightDecorationWidth(list.getChildAt(3)))
    }

    @Test
    fun linearSpacesGoOnlyBetweenItems() {
        val app = RuntimeEnvironment.getApplication()
        val row = layOut(LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false), SpacesItemDecoration(10), 3)
        // The first item has no leading space; each later item has 10 px before it.
        assertEquals(listOf(0, 10, 10), (0 until 3).map { row.layoutManager!!.getLeftDecorationWidth(row.getChildAt(it)) })
        // A horizontal list adds no vertical space.
        assertEquals(0, row.layoutManager!!.getTopDecorationHeight(row.getChildAt(1)))
        val column = layOut(LinearLayoutManager(app), VSpacesItemDecoration(10), 3)
        // Each item is 50 px high with 10 px above every item after the first: 0, 60, 120.
        assertEquals(listOf(0, 60, 120), (0 until 3).map { column.getChildAt(it).top })
    }
}
