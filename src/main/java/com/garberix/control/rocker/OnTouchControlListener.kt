/*
 * Receives the snapped horizontal and vertical fractions and the direction's angle.
 */
package com.garberix.control.rocker

interface OnTouchControlListener {
    fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double)
}
