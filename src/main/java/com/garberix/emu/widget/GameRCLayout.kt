/*
 * Item layout that turns a short tap into a request to its listener to focus it, as long as it
 * does not have focus yet. It does not pass that tap on. Focus state comes from onFocusChanged or
 * from callers through hasFocus(Boolean). Once focused, touches go through normal dispatch.
 * focused() makes the view focusable and requests focus.
 */
package com.garberix.emu.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.garberix.control.shape.ShapeRelativeLayout

/**
 * 游戏列表item布局
 */
class GameRCLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeRelativeLayout(context, attrs, defStyleAttr) {
    /** 触摸事件时间 */
    private var downTime = 0L
    private var upTime = 0L
    /** 是否有焦点 */
    private var hasFocus = false

    /** view点击监听 */
    private var listener: FocusClickListener? = null
    fun setFocusClickListener(listener: FocusClickListener?) {
        this.listener = listener
    }

    /** view点击事件分发 */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        /** 无焦点，view获得焦点 */
        if (!this.hasFocus) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> downTime = System.currentTimeMillis()
                MotionEvent.ACTION_UP -> {
                    upTime = System.currentTimeMillis()
                    // A press shorter than 500 ms is consumed and reported to the listener, for
                    // example down at 1000 and up at 1400. A longer press, or any tap while
                    // focused, falls through to normal dispatch.
                    if (upTime - downTime < 500) {
                        this.listener?.focusView(this)
                        return true
                    }
                }
            }
        }
        // ACTION_DOWN always reaches here. Children still see the start of the gesture even when
        // the matching ACTION_UP is consumed above.
        return super.dispatchTouchEvent(ev)
    }

    /** view焦点变化监听 */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        hasFocus = gainFocus
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /** 焦点变化 */
    fun hasFocus(hasFocus: Boolean) {
        // Changes only the tracked flag, not real focus. The next tap is handled as if focus
        // matched this value.
        this.hasFocus = hasFocus
    }

    /** 获得焦点 */
    fun focused() {
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    /** view获得焦点 */
    interface FocusClickListener {
        fun focusView(view: View)
    }
}
