package com.garberix.control.rocker

import android.content.Context
import android.util.AttributeSet

/**
 * Eight-way direction pad. It draws nothing itself: the host shows the pad as the background and
 * swaps it in the callbacks. A touch outside the central dead zone (a third of the edge radius)
 * presses the direction whose 45° sector holds its angle. Only a change is reported: the listener
 * gets the same snapped values as JoystickView (horizontal positive to the right, vertical
 * positive upwards, the snapped angle), the key callback names the direction, and shock fires.
 * Lifting the finger, or sliding back into the dead zone, releases: the listener gets (0, 0, -1)
 * and the action-up callback runs.
 */
class DirectionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RockerView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * -1 lies outside the snapped angles 45..360, so it can only mean released.
         */
        private const val NONE = -1.0
    }

    interface ActionUpListener {
        fun actionUp()
    }

    interface DerectionKeyCallbackListener {
        fun upper()
        fun under()
        fun left()
        fun right()
        fun upperLeft()
        fun upperRight()
        fun leftLower()
        fun lowRight()
    }

    private var touchControlListener: OnTouchControlListener? = null
    private var actionUpListener: ActionUpListener? = null
    private var directionListener: DerectionKeyCallbackListener? = null

    /**
     * Snapped angle of the pressed direction, NONE while released.
     */
    private var pressed = NONE

    fun setTouchControlListener(listener: OnTouchControlListener) {
        touchControlListener = listener
    }

    fun setActionUpCallback(listener: ActionUpListener) {
        actionUpListener = listener
    }

    fun setDerectionKeyCallback(listener: DerectionKeyCallbackListener) {
        directionListener = listener
    }

    override fun actionDown(x: Float, y: Float, angle: Double) {
        press(x, y, angle)
    }

    override fun actionMove(x: Float, y: Float, angle: Double) {
        press(x, y, angle)
    }

    override fun actionUp(x: Float, y: Float, angle: Double) {
        // The lift point is not looked at: any up releases.
        release()
    }

    private fun press(x: Float, y: Float, angle: Double) {
        val center = centerPoint()
        // The dead zone has radius size / 6, a third of the edge radius; e.g. edge radius 200
        // gives about 66.7 px.
        if (scaleValue(x - center.x, y - center.y) < size / 6f) {
            release()
            return
        }
        val direction = snap(angle)
        // Moves within the same sector send nothing, so the shock and the callbacks fire once per
        // change of direction.
        if (direction == pressed) return
        pressed = direction
        shock()
        when (direction) {
            // Angles grow clockwise with y down, so 45 is down and right on screen; hence lowRight
            // and a negative vertical value.
            45.0 -> {
                touchListener(0.7f, -0.7f, direction)
                directionListener?.lowRight()
            }
            90.0 -> {
                touchListener(0.0f, -0.999f, direction)
                directionListener?.under()
            }
            135.0 -> {
                touchListener(-0.7f, -0.7f, direction)
                directionListener?.leftLower()
            }
            180.0 -> {
                touchListener(-0.999f, 0.0f, direction)
                directionListener?.left()
            }
            225.0 -> {
                touchListener(-0.7f, 0.7f, direction)
                directionListener?.upperLeft()
            }
            270.0 -> {
                touchListener(0.0f, 0.999f, direction)
                directionListener?.upper()
            }
            315.0 -> {
                touchListener(0.7f, 0.7f, direction)
                directionListener?.upperRight()
            }
            else -> {
                touchListener(0.999f, 0.0f, direction)
                directionListener?.right()
            }
        }
    }

    private fun release() {
        // Repeated releases, from each up or each move inside the dead zone, report only once.
        if (pressed == NONE) return
        pressed = NONE
        touchListener(0.0f, 0.0f, NONE)
        actionUpListener?.actionUp()
    }

    /**
     * 30° gives 45, 350° and 10° both give 360.
     */
    private fun snap(angle: Double): Double {
        // Halves round up: 22.5° gives sector 1 (45); 337.5° gives 8, which % 8 turns into 0 and
        // so 360.
        val sector = Math.round(angle / 45.0) % 8
        return if (sector == 0L) 360.0 else sector * 45.0
    }

    private fun touchListener(horizontal: Float, vertical: Float, angle: Double) {
        touchControlListener?.touchMove(horizontal, vertical, angle)
    }
}
