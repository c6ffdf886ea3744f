/*
 * A button the user can drag around inside its parent, whose touch handling is driven by a caller
 * that forwards each gesture phase to it. downEvent must come first: it shows the pressed
 * background, tells the listener true, and records the start point and the parent's size.
 * moveEvent then shifts the button by the distance the finger moved and keeps it inside that
 * recorded size. upEvent restores the background and tells the listener false.
 */
package com.garberix.emu.widget.drag

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import com.garberix.emu.R

class DragSkipButton @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null,
                                         defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Last raw screen position of the finger, updated after every move so each step uses only the
     * distance since the previous event.
     */
    private var startX = 0f
    private var startY = 0f

    private var mListener: OnSkipListener? = null

    /**
     * Captured in downEvent, so moveEvent keeps the button inside the parent as it was sized when
     * the press began.
     */
    private var parentHeight: Int = 0
    private var parentWidth: Int = 0

    interface OnSkipListener {
        fun skipEvent(bool: Boolean)
    }

    fun setOnSkipListener(listener: OnSkipListener?) {
        mListener = listener
    }

    /**
     * A mipmapResource of 0 selects the default icon_skip_on background.
     */
    fun upEvent(mipmapResource: Int) {
        if (mipmapResource != 0) {
            background = resources.getDrawable(mipmapResource)
        } else {
            background = resources.getDrawable(R.mipmap.icon_skip_on)
        }
        mListener?.skipEvent(false)
    }

    fun downEvent(event: MotionEvent, mipmapResource: Int) {
        if (mipmapResource != 0) {
            background = resources.getDrawable(mipmapResource)
        } else {
            background = resources.getDrawable(R.mipmap.icon_skip_off)
        }
        mListener?.skipEvent(true)
        startX = event.rawX
        startY = event.rawY
        if (parent != null) {
            (parent as ViewGroup).apply {
                parentHeight = height
                parentWidth = width
            }
        }
    }

    fun moveEvent(event: MotionEvent) {
        // Example: finger from rawX 300 to 270 gives dx -30, so with left 10 and width 80 the new
        // left is -20 and is clamped to 0.
        val dx: Int = (event.rawX - startX).toInt()
        val dy: Int = (event.rawY - startY).toInt()

        var l = left + dx
        var r = right + dx
        var t = top + dy
        var b = bottom + dy

        if (l < 0) {
            l = 0
            r = width
        }

        // The right and bottom checks run after the left and top ones, so in a parent narrower
        // than the button the right edge wins.
        if (r > parentWidth) {
            l = parentWidth - width
            r = parentWidth
        }

        if (t < 0) {
            t = 0
            b = height
        }

        if (b > parentHeight) {
            t = parentHeight - height
            b = parentHeight
        }
        layout(l, t, r, b)

        startX = event.rawX
        startY = event.rawY
    }
}
