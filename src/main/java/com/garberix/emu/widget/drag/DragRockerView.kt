package com.garberix.emu.widget.drag

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The analog stick shown inside a DragRelativeLayout on a layout editor (its look is the
 * background); it moves with its group.
 */
class DragRockerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Position on the screen: x, then y.
     */
    fun getXY(): IntArray = screenXY(this)
}
