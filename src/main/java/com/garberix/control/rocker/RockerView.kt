package com.garberix.control.rocker

import android.content.Context
import android.graphics.Point
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import com.garberix.control.R

/**
 * Base of the on-screen sticks and pads. The view is a square of side size = 2 * edge_radius,
 * centred on (edge_radius, edge_radius). It does not take touches itself: the host screen passes
 * each touch point in screen coordinates to downEvent/moveEvent/upEvent, and the subclass gets the
 * point in view coordinates together with its angle around the centre in degrees, 0 until 360,
 * clockwise from the right with y down (90 is straight down, 270 straight up).
 */
abstract class RockerView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_EDGE_RADIUS = 200
        private const val SHOCK_MILLIS = 20L
    }

    private val edgeRadius: Int

    /**
     * Side of the control in px, twice the edge radius.
     */
    val size: Int

    /**
     * Vibrate when the stick snaps into a new direction. Callers write both `isShock = x` and
     * `setShock(x)`, so the property's own setter is renamed on the JVM to leave room for the
     * function.
     */
    var isShock: Boolean = false
        @JvmName("changeShock") set

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RockerView)
        // 200 px when the attribute is not set.
        edgeRadius = array.getDimensionPixelSize(R.styleable.RockerView_edge_radius, DEFAULT_EDGE_RADIUS)
        array.recycle()
        // Fixed here from the attribute, so the centre and size ignore the size the view is laid
        // out at.
        size = edgeRadius * 2
    }

    fun setShock(shock: Boolean) {
        isShock = shock
    }

    protected abstract fun actionDown(x: Float, y: Float, angle: Double)

    protected abstract fun actionMove(x: Float, y: Float, angle: Double)

    protected abstract fun actionUp(x: Float, y: Float, angle: Double)

    fun downEvent(point: Point) {
        val local = toLocal(point)
        actionDown(local[0], local[1], angleOf(local[0], local[1]))
    }

    fun moveEvent(point: Point) {
        val local = toLocal(point)
        actionMove(local[0], local[1], angleOf(local[0], local[1]))
    }

    fun upEvent(point: Point) {
        val local = toLocal(point)
        actionUp(local[0], local[1], angleOf(local[0], local[1]))
    }

    /**
     * Known from the attributes alone, so subclasses may use it while they are constructed.
     */
    fun centerPoint(): Point = Point(edgeRadius, edgeRadius)

    /**
     * Distance of the offset (dx, dy) from the centre.
     */
    protected fun scaleValue(dx: Float, dy: Float): Float = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()

    /**
     * Whether angle lies in [from, to); adjacent sectors therefore never both match.
     */
    protected fun range(angle: Double, from: Double, to: Double): Boolean = angle >= from && angle < to

    protected fun calTwoPointDistant(x1: Double, y1: Double, x2: Double, y2: Double): Double =
            Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))

    /**
     * The point at distance radius from (centerX, centerY) in the direction of (x, y).
     */
    protected fun calPointLocationByAngle(centerX: Double, centerY: Double, x: Double, y: Double, radius: Float): DoubleArray {
        // atan2 covers every quadrant and dx = 0. A point on the centre gives angle 0, so the
        // result then lies to the right.
        val radian = Math.atan2(y - centerY, x - centerX)
        return doubleArrayOf(centerX + radius * Math.cos(radian), centerY + radius * Math.sin(radian))
    }

    protected fun shock() {
        // Vibrating needs the VIBRATE permission.
        if (isShock) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(SHOCK_MILLIS)
        }
    }

    /**
     * wrap_content takes the control's own size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EXACTLY takes the given size, AT_MOST the smaller of size and the limit, UNSPECIFIED
        // size itself.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    private fun toLocal(point: Point): FloatArray {
        val location = IntArray(2)
        // Read on every event, so touches stay right after the view moves on screen.
        getLocationOnScreen(location)
        // Touch points must be in screen coordinates; view-relative ones would be off by the
        // view's screen position.
        return floatArrayOf((point.x - location[0]).toFloat(), (point.y - location[1]).toFloat())
    }

    private fun angleOf(x: Float, y: Float): Double {
        val center = centerPoint()
        val degree = Math.toDegrees(Math.atan2((y - center.y).toDouble(), (x - center.x).toDouble()))
        // atan2 gives -180 to 180; negative angles wrap, e.g. straight up (-90) becomes 270.
        return if (degree < 0) degree + 360 else degree
    }
}
