package com.garberix.emu.widget.uijoystick

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.garberix.emu.R

/**
 * Two on-screen analog sticks, laid into the bottom left and bottom right corners of the given
 * RelativeLayout. Each stick is a round base holding a knob that follows the finger within the
 * base and springs back to the centre when the finger lifts.
 */
class DefaultController(private val context: Context, private val container: RelativeLayout) {

    companion object {
        private const val BASE_DP = 120
        private const val KNOB_DP = 50
        private const val MARGIN_DP = 16
    }

    private var leftStick: Stick? = null
    private var rightStick: Stick? = null

    fun createViews() {
        // Each Stick adds its base to the container as it is built. Listener and show calls made
        // before this do nothing.
        leftStick = Stick(RelativeLayout.ALIGN_PARENT_LEFT)
        rightStick = Stick(RelativeLayout.ALIGN_PARENT_RIGHT)
    }

    /**
     * Shows or hides the whole controller.
     */
    fun showViews(show: Boolean) {
        // GONE, so the container takes no room and no touches.
        container.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setLeftTouchViewListener(listener: JoystickTouchViewListener?) {
        leftStick?.listener = listener
    }

    fun setRightTouchViewListener(listener: JoystickTouchViewListener?) {
        rightStick?.listener = listener
    }

    fun showLeftControl(show: Boolean) {
        leftStick?.base?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showRightControl(show: Boolean) {
        rightStick?.base?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * E.g. at density 2.75, 120 dp is 330 px and 50 dp truncates to 137.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    private inner class Stick(side: Int) : View.OnTouchListener {

        var listener: JoystickTouchViewListener? = null
        val base = FrameLayout(context)
        private val knob = View(context)

        init {
            base.setBackgroundResource(R.drawable.uijoystick_base)
            knob.setBackgroundResource(R.drawable.uijoystick_knob)
            // Centred in the base; translations move the knob from this rest point.
            base.addView(knob, FrameLayout.LayoutParams(dp(KNOB_DP), dp(KNOB_DP), Gravity.CENTER))
            val params = RelativeLayout.LayoutParams(dp(BASE_DP), dp(BASE_DP))
            params.addRule(side)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.setMargins(dp(MARGIN_DP), dp(MARGIN_DP), dp(MARGIN_DP), dp(MARGIN_DP))
            container.addView(base, params)
            base.setOnTouchListener(this)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    listener?.onActionDown()
                    // Follows on down too, so the first touch already reports a position.
                    follow(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> follow(event.x, event.y)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Springs back at once with no animation, then reports release and reset.
                    knob.translationX = 0f
                    knob.translationY = 0f
                    listener?.onActionUp()
                    listener?.onReset()
                }
            }
            // Returning true keeps the rest of the gesture coming to this base.
            return true
        }

        /**
         * Moves the knob toward the touch point (x, y in the base), stopping at the edge of its
         * travel, and reports where it is.
         */
        private fun follow(x: Float, y: Float) {
            // How far the knob's centre may stray from the base's centre. E.g. base 330, knob 137:
            // 96.5 px.
            val travel = (base.width - knob.width) / 2f
            // Before layout, or with a knob as big as the base, nothing is reported; this also
            // avoids dividing by zero.
            if (travel <= 0f) return
            var dx = x - base.width / 2f
            var dy = y - base.height / 2f
            val distance = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
            if (distance > travel) {
                // Scales the offset onto the edge, keeping its direction. E.g. travel 96.5 and a
                // touch 193 px to the right gives dx 96.5, reported as x 1.
                dx = dx * travel / distance
                dy = dy * travel / distance
            }
            knob.translationX = dx
            knob.translationY = dy
            // y is negated because screen y grows downwards.
            listener?.onTouch(dx / travel, -dy / travel)
        }
    }
}
