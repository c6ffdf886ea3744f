package com.garberix.emu.widget.drag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

/**
 * A group of keys on a layout editor, dragged as one piece inside its parent (a FrameLayout). The
 * group takes every touch from its children. When the finger lifts, the position is committed as
 * margins so it survives the next layout pass.
 */
class DragRelativeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    /**
     * Whether the group can be moved, as found by the last initMoving.
     */
    var isMoving = false
        private set

    /**
     * The group can only be moved once it has been laid out inside a parent.
     */
    fun initMoving() {
        // The parent is needed to clamp against. Before layout the width is 0.
        isMoving = parent is View && width > 0
    }

    /**
     * Ends a drag in progress, so a finger still down no longer moves the group.
     */
    fun reset() {
        // This also skips the commit on up, which only runs while dragging.
        dragging = false
    }

    /**
     * Position in the parent: left, then top.
     */
    fun getXY(): IntArray = intArrayOf(left, top)

    /**
     * Children never see presses; the whole group acts as the drag handle.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                // There is no slop: a tap moves the group by nothing but still commits its place
                // on up.
                dragging = true
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                val parentView = parent as View
                // Moves by the finger's travel since the last event, kept inside the parent.
                val l = (left + (event.rawX - lastX).toInt()).coerceIn(0, Math.max(0, parentView.width - width))
                val t = (top + (event.rawY - lastY).toInt()).coerceIn(0, Math.max(0, parentView.height - height))
                // layout() alone holds only until the next layout pass, so the place is committed
                // on up.
                layout(l, t, l + width, t + height)
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                setButtonLayout(left, top)
            }
        }
        return true
    }
}
