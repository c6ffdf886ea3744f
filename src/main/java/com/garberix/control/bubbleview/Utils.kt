package com.garberix.control.bubbleview

import com.garberix.base.sdk.dip2px

/**
 * Integer dp in, integer px out; fractional dp values need dip2px directly.
 */
object Utils {

    /**
     * dp to px on the app's screen density, rounded.
     */
    fun dp2px(dp: Int): Int = dip2px(dp.toFloat())
}
