/*
 * Implements a horizontal game list that keeps the adapter's selected item inside the visible
 * range. Each scroll step records its direction and moves a bound RecyclerScrollBar by dx. When
 * scrolling goes idle and the adapter's isHandle is false, changeSelect looks at the visible range
 * and passes a new index to the adapter's selectPosition. awake(true) makes the next idle check
 * skip once. setGameAdapter stores the typed adapter that these checks read, and setCurrentItem
 * and scrollCurrentItem move the list to a position instantly or smoothly.
 */
package com.garberix.emu.widget.gamelist

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.util.Log
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getNull
import com.garberix.base.widget.SpacesItemDecoration
import com.garberix.control.common.RecyclerScrollBar
import com.garberix.control.scroll.OverScrollDecoratorHelper
import com.garberix.emu.R
import com.garberix.emu.tools.itemAnim

class GameListView : RecyclerView {


    /**
     * Set by awake; the next idle check clears it and returns without changing the selection.
     */
    private var isAwake: Boolean = false
    private var mAdapter: BaseGameAdapter<BaseViewHolder>? = null
    private var mScrollBar: RecyclerScrollBar? = null

    private var mToPosition = -1

    /**
     * The one manager used both as this view's layout manager and for the visible-position
     * queries.
     */
    private val manager: LinearLayoutManager = LinearLayoutManager(context)

    private var currX: Int = 0


    constructor(context: Context) : this(context, getNull()) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        val space = SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_10))

        manager.orientation = LinearLayoutManager.HORIZONTAL
        layoutAnimation = itemAnim
        layoutManager = manager
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        clipChildren = false
        addItemDecoration(space)
        OverScrollDecoratorHelper.setUpOverScroll(mySelf(), 1)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.e("滑动监听1", "dx: $dx" + ",  dy: " + dy)

                // dx > 0 sets the flag true; dx of 0 or less sets it false, which makes
                // changeSelect choose the last visible item.
                isLeft = dx > 0

                if (mScrollBar != null) {
                    mScrollBar!!.scrollWithRecycler(dx)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.e("滑动监听2", "newState: $newState")

                // Selection is re-evaluated only once
                // scrolling has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Also skipped while the adapter's isHandle is true.
                    if (null == mAdapter || !mAdapter!!.isHandle) {
                        val childCount = manager.childCount
                        val itemCount = manager.itemCount
                        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()

                        changeSelect(childCount, firstVisibleItemPosition)
                    }
                }
            }

        })
    }

    /**
     * Starts true, so before any scroll step changeSelect chooses the first visible item.
     */
    private var isLeft = true

    private var  mShouldScroll: Boolean = false


    /**
     * Example: the first visible position is 3 with 5 children, so end is 7. A selection at 5 is
     * kept. A selection at 9 is replaced by 3 if the last step had dx > 0, otherwise by 7.
     */
    private fun changeSelect(childCount: Int, firstVisibleItemPosition: Int) {
        if (isAwake) {
            isAwake = false
            return
        }

        val select: Int = mAdapter!!.select
        val end = firstVisibleItemPosition + childCount - 1

        if (firstVisibleItemPosition <= select && end >= select) {
            return
        }

        val index = if (isLeft) firstVisibleItemPosition else end

        mAdapter?.selectPosition(index)
    }

    fun bindScrollBar(scrollBar: RecyclerScrollBar) {
        this.mScrollBar = scrollBar
    }

    fun setGameAdapter(adapter: BaseGameAdapter<BaseViewHolder>?) {
        this.mAdapter = adapter
        super.setAdapter(adapter)
    }

    /**
     * Only the flag affects behaviour; the scroll bar query just logs its position values.
     */
    fun awake(bool: Boolean) {
        isAwake = bool

        if (mScrollBar != null) {
            val currXY = mScrollBar!!.getXY()
            Log.e("scroll6666", "currX: ${currXY[0]}, ${mScrollBar!!.getXX()},  ${mScrollBar!!.getItWidth()}")
        }
    }

    fun setCurrentItem(page: Int) {
        moveToPosition(manager, mySelf(), page)
    }

    fun scrollCurrentItem(page: Int) {
        smoothMoveToPosition(mySelf(), page)
    }

    /**
     * If the target is before the first visible child, this smooth-scrolls to it. If the target is
     * visible, the list smooth-scrolls by that child's left offset so the target reaches the
     * start. If the target is past the last visible item, it smooth-scrolls and records the target
     * in mToPosition and mShouldScroll.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {

        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))

        when {
            position < firstItem -> // 第一种可能:跳转位置在第一个可见位置之前
                mRecyclerView.smoothScrollToPosition(position)
            // The horizontal offset of the child's left edge is used here, since the list is laid
            // out horizontally.
            position <= lastItem -> { // 第二种可能:跳转位置在第一个可见位置之后
                // Example: first visible 4 and target 6 give child index 2.
                val movePosition = position - firstItem
                // Keeps getChildAt within the currently attached children.
                if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                    val left = mRecyclerView.getChildAt(movePosition).left
                    mRecyclerView.smoothScrollBy(left, 0)
                }
            }
            else -> {
                // 第三种可能:跳转位置在最后可见项之后
                mRecyclerView.smoothScrollToPosition(position)
                mToPosition = position
                mShouldScroll = true
            }
        }

    }

    /**
     * 让LinearLayoutManager跳转到指定的Item
     *
     * @param mRecyclerView RecyclerView
     * @param position      指定的位置
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, position: Int) {
        // Any exception thrown by the lookups or scrolls is printed and swallowed, and the list is
        // not moved.
        try {
            // 第一个可见位置
            val firstItem = manager.findFirstVisibleItemPosition()
            // 最后一个可见位置
            val lastItem = manager.findLastVisibleItemPosition()

            when {
                // Unlike the smooth variant, a target equal to the first visible item also jumps
                // with scrollToPosition.
                position <= firstItem -> // 第一种可能:跳转位置在第一个可见位置之前
                    mRecyclerView.scrollToPosition(position)
                position <= lastItem -> { // 第二种可能:跳转位置在第一个可见位置之后
                    // Reads the child at position minus firstItem, for example child 2 for target
                    // 6 when the first visible is 4, and scrolls its left offset away at once.
                    val left = mRecyclerView.getChildAt(position - firstItem).left
                    mRecyclerView.scrollBy(left, 0)
                }
                else -> // 第三种可能:跳转位置在最后可见项之后
                    mRecyclerView.scrollToPosition(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns this view for calls that take a RecyclerView argument.
     */
    private fun mySelf() = this
}
