package com.garberix.control.scroll

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Edge over-scroll bounce: dragging a view past the end it cannot scroll beyond moves the whole
 * view along with the finger (at half the finger's travel), and on release it springs back.
 */
object OverScrollDecoratorHelper {

    const val ORIENTATION_VERTICAL = 0
    const val ORIENTATION_HORIZONTAL = 1

    /**
     * The list bounces at whichever end it has scrolled to.
     */
    fun setUpOverScroll(recyclerView: RecyclerView, orientation: Int) {
        // The bounce takes the place of the platform edge glow, so the glow is switched off.
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        val vertical = orientation == ORIENTATION_VERTICAL
        // canScroll asks the list itself, so the bounce follows whichever end it has scrolled to.
        recyclerView.setOnTouchListener(EdgeBounce(recyclerView, vertical, false) { direction ->
            if (vertical) recyclerView.canScrollVertically(direction) else recyclerView.canScrollHorizontally(direction)
        })
    }

    /**
     * For a view that does not scroll: it always stands at both ends, so any drag bounces it.
     */
    fun setUpStaticOverScroll(view: View, orientation: Int) {
        // canScroll is always false here, so both ends always count as reached.
        view.setOnTouchListener(EdgeBounce(view, orientation == ORIENTATION_VERTICAL, true) { false })
    }

    /**
     * canScroll(-1) tells whether the content can still scroll towards its start, canScroll(1)
     * towards its end. Positions are raw screen coordinates, because the view itself moves.
     */
    private class EdgeBounce(
            private val view: View,
            private val vertical: Boolean,
            private val isStatic: Boolean,
            private val canScroll: (Int) -> Boolean
    ) : View.OnTouchListener {

        private var lastPosition = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val position = if (vertical) event.rawY else event.rawX
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A bounce still running stops where it is, and the finger takes it over
                    view.animate().cancel()
                    lastPosition = position
                    // A scrolling view handles the press itself; a static one must claim it to get
                    // the moves.
                    return isStatic
                }
                MotionEvent.ACTION_MOVE -> {
                    val delta = position - lastPosition
                    lastPosition = position
                    val offset = getOffset()
                    // At rest, a move bounces only when it pulls towards an end that cannot scroll
                    // further: a positive delta (down or right) at the start, a negative one at
                    // the end. Any other move, and a zero delta, goes to the view as usual. Once
                    // displaced, every move adjusts the offset.
                    if (offset == 0f && !(delta > 0 && !canScroll(-1)) && !(delta < 0 && !canScroll(1))) {
                        return isStatic
                    }
                    // Example: a 40 px drag moves the view 20 px.
                    var next = offset + delta * DRAG_RATIO
                    // Pushing back past the resting place ends the over-scroll there, and the
                    // content scrolls normally again.
                    if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) next = 0f
                    setOffset(next)
                    // Consumed, so the content does not scroll while the view is displaced.
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (getOffset() != 0f) {
                        // Springs back to rest over 300 ms, slowing as it arrives.
                        val animator = view.animate().setDuration(BOUNCE_MILLIS).setInterpolator(DecelerateInterpolator())
                        if (vertical) animator.translationY(0f) else animator.translationX(0f)
                        animator.start()
                    }
                    // The release still reaches the view, so it ends its own gesture
                    return isStatic
                }
            }
            return isStatic
        }

        private fun getOffset(): Float = if (vertical) view.translationY else view.translationX

        private fun setOffset(offset: Float) {
            if (vertical) view.translationY = offset else view.translationX = offset
        }

        companion object {
            private const val DRAG_RATIO = 0.5f
            private const val BOUNCE_MILLIS = 300L
        }
    }
}
