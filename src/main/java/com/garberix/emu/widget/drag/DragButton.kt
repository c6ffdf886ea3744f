package com.garberix.emu.widget.drag

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A key shown inside a DragRelativeLayout on a layout editor; it moves with its group.
 */
class DragButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * The key's name: its label.
     */
    val name: String
        get() = text.toString()

    /**
     * Position on the screen: x, then y.
     */
    fun getXY(): IntArray = screenXY(this)
}
