package com.garberix.emu.widget.scan.view

import com.google.zxing.ResultPoint
import com.google.zxing.ResultPointCallback

/**
 * Passes the points the decoder finds on to the viewfinder, which shows them.
 */
class ViewfinderResultPointCallback(private val viewfinderView: ViewfinderView?) : ResultPointCallback {

    override fun foundPossibleResultPoint(point: ResultPoint) {
        // With no viewfinder, points are simply dropped.
        viewfinderView?.addPossibleResultPoint(point)
    }
}
