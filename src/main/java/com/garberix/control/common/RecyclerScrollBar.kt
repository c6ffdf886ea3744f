/*
 * Builds a horizontal scroll bar from a full-width track view with a fixed-size thumb view above
 * it, and keeps the thumb and a bound RecyclerView moving together. Dragging the thumb turns each
 * finger movement into a proportional scrollBy on the list and clamps the thumb inside its parent.
 * In the other direction, the list owner passes each dx to scrollWithRecycler, which accumulates
 * it and translates the thumb. That update is skipped while the isTouch flag marks a drag in
 * progress. bindRecycler must be called first, since both paths return early without a recycler.
 * On release, the listener is asked for its focus position and told to select a visible edge item
 * when that focus is off screen.
 */
package com.garberix.control.common

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garberix.base.sdk.getNull
import com.garberix.base.sdk.getTrue
import com.garberix.control.R

/**
 * 水平滚动条, 与 recyclerView 联动
 * touch: 拖动 bar 时, 被绑定的 recyclerView 随之滚动
 * recyclerView 滚动时, bar 随之移动
 * 拖动结束后, 若当前焦点位置不在视图内, 通过回调将可见范围内的位置回传给控制器
 */

class RecyclerScrollBar : FrameLayout {
    /**
     * Defaults used when no attribute set is given or an attribute is absent; width and height are
     * in pixels.
     */
    private val defWidth = 60
    private val defHeight = 12
    private val defTrack = R.drawable.horizontal_track
    private val defThumb = R.drawable.horizontal_thumb

    private var recycler: RecyclerView? = null//被绑定的 recyclerView
    private var scrollListener: OnScrollWithRecyclerViewListener? = null
    private var viewBar: View? = null//拖动的 bar
    /**
     * Set on release: true when the finger ended at or to the right of where it went down.
     * focusSelect then picks the first visible item; otherwise it picks the last.
     */
    private var isScrollLeft: Boolean = false//滚到到左边
    private var isTouch = false//是否正在触摸
    /**
     * Running sum of every dx received by scrollWithRecycler, used as the list's current offset.
     */
    private var endX = 0

    private var barWidth = defWidth
    private var barHeight = defHeight
    private var barTrack = defTrack
    private var barThumb = defThumb


    interface OnScrollWithRecyclerViewListener {
        /**
         * recyclerView 滚动后, 可以通过实现该接口获取当前焦点位置, 以便于位置回传
         * 该值由控制器传来, 控制器点击任意一个子 view 获取焦点位置并回传给 recyclerView
         */
        fun getCurrSelectPosition(): Int

        /**
         * recyclerView 滚动时, 当前屏幕并没有选中相应焦点位置是, 通过 select 回传位置,
         * 并请求选中焦点. 控制器接收该方法回传的参数, 并向 recyclerView 请求数据刷新
         * @param select 选中位置
         */
        fun selectPosition(select: Int)

        /**
         * 控制器绽引拖动 bar, 开始移动时回传该回调, 并重制之前 recyclerview 的焦点位置
         * 焦点位置由控制器提供
         */
        fun resetSelectPosition()
    }

    constructor(context: Context) : this(context, getNull() as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Attributes are read before createView because the track and thumb take their size and
     * drawables from these fields.
     */
    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.RecyclerScrollBar)
            barWidth = array.getDimensionPixelOffset(R.styleable.RecyclerScrollBar_bar_width, defWidth)
            barHeight = array.getDimensionPixelOffset(R.styleable.RecyclerScrollBar_bar_height, defHeight)
            barTrack = array.getResourceId(R.styleable.RecyclerScrollBar_bar_track, defTrack)
            barThumb = array.getResourceId(R.styleable.RecyclerScrollBar_bar_thumb, defThumb)
            array.recycle()
        }

        createView()
    }

    private fun createBarBg() {
        val view = View(context)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight)
        view.setBackgroundResource(barTrack)
        addView(view)
    }

    private fun createBar(): View {
        val view = View(context)
        view.layoutParams = FrameLayout.LayoutParams(barWidth, barHeight)
        view.setBackgroundResource(barThumb)
        addView(view)
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createView() {
        // The track is added first, so the thumb added after it draws on top.
        createBarBg()

        // These locals are captured by the listener, so their values persist across the events of
        // one drag.
        var downX = 0f
        var barTouchedLastX = 0f
        viewBar = createBar()
        initBar(0)
        viewBar?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event == null || viewBar == null) return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isTouch = true
                        // Each drag begins by asking the listener to reset its focus position.
                        scrollListener?.resetSelectPosition()

                        barTouchedLastX = event.rawX
                        downX = event.rawX
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The delta is taken from the previous event in raw screen coordinates, so
                        // moving the thumb does not shift the reference point.
                        val xDistance = event.rawX - barTouchedLastX
                        moveRecyclerView(xDistance)
                        barTouchedLastX = event.rawX
                        viewBar!!.let {
                            val parent: ViewGroup = it.parent as ViewGroup
                            // Example: parent 300 wide, thumb 60, x 230, delta 20 gives 310, which
                            // is at least 300, so x is pinned to 240.
                            if (it.x + xDistance + barWidth >= parent.width) {//移到达末端
                                it.x = (parent.width - barWidth).toFloat()
                            } else if (it.x + xDistance <= 0) {//移到达起始端
                                it.x = 0f
                            } else {//正常状态
                                it.x = it.x + xDistance
                            }
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Direction is judged over the whole drag from the down point, not from
                        // the last move.
                        isScrollLeft = event.rawX - downX >= 0

                        //查找焦点位置, 并重选焦点
                        focusSelect()

                        isTouch = false
                    }
                }
                return getTrue()
            }
        })
    }


    /** 焦点位置不在视图内时, 请求选中可见范围边缘的位置 */
    private fun focusSelect() {
        scrollListener ?: return
        val currSelectPosition = scrollListener!!.getCurrSelectPosition()

        recycler ?: return
        scrollListener ?: return

        // A focus position of -1 skips reselection.
        if (currSelectPosition == -1) return

        // Requires a LinearLayoutManager; the visible range is the first visible position plus the
        // child count minus one.
        val layoutManager = recycler!!.layoutManager!! as LinearLayoutManager
        val visibleCount = layoutManager.childCount
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = firstVisiblePosition + visibleCount - 1

        // Example: first visible 4 with 5 children gives 4..8. A focus of 12 then selects 4 if
        // isScrollLeft is set, otherwise 8.
        if (firstVisiblePosition > currSelectPosition || lastVisiblePosition < currSelectPosition) {//当前位置并未展示在视图上
            scrollListener?.selectPosition(if (!isScrollLeft) lastVisiblePosition else firstVisiblePosition)
        }
    }

    /** 向左向右滚动 */
    private fun moveRecyclerView(dX: Float) {
        recycler ?: return
        viewBar ?: return
        val scrollRange = recycler!!.computeHorizontalScrollRange()
        val totalScroll = scrollRange - recycler!!.computeHorizontalScrollExtent()

        val parent = viewBar!!.parent as ViewGroup
        val barScrollRange = parent.width - viewBar!!.width
        // Maps thumb travel onto list travel. Example: a maximum list offset of 1200 and a thumb
        // range of 240 give 5 list pixels per thumb pixel, so dX 3 scrolls 15. Truncating to Int
        // drops fractions on each event.
        val recyclerBy = 1.0f * totalScroll / barScrollRange * dX
        recycler!!.scrollBy(recyclerBy.toInt(), 0)
    }

    fun bindRecycler(recyclerView: RecyclerView?, listener: OnScrollWithRecyclerViewListener?) {
        recycler = recyclerView
        scrollListener = listener
    }

    /*recyclerView 滑动时调用 */
    fun scrollWithRecycler(dx: Int) {
        Log.e("scroll44444", "dx: $dx")
        recycler ?: return
        viewBar ?: return
        val scrollRange = recycler!!.computeHorizontalScrollRange()
        // Scroll range minus extent is the largest possible horizontal offset.
        val totalScroll = (scrollRange - recycler!!.computeHorizontalScrollExtent()).toFloat()
        endX += dx
        val endPercent = endX / totalScroll

        val parent = viewBar!!.parent as ViewGroup
        val barScrollRange = parent.width - viewBar!!.width

        // Example: endX 600 of 1200 with a thumb range of 240 places the thumb at 120.
        if (!isTouch) viewBar!!.translationX = barScrollRange * endPercent
    }


    fun initBar(x: Int) {
        // Sets the thumb's absolute x and requires the thumb to exist. createView builds the thumb
        // before its own call here.
        viewBar!!.x = x.toFloat()
    }

    fun getCurrX(): Int {
        // Thumb x relative to this view's x, or 0 when no thumb exists.
        return if (viewBar == null) 0 else (viewBar!!.x - this.x).toInt()
    }

    fun getXY(): IntArray {
        val location = IntArray(2)
        // Fills the thumb's on-screen coordinates as x then y.
        viewBar!!.getLocationOnScreen(location)
        return location
    }

    fun getXX(): Int {
        return viewBar!!.x.toInt()
    }

    fun getItWidth(): Int {
        return viewBar!!.width
    }

    fun reset() {

    }


}
