/*
 * Turns touches into one of eight directions, 45 degrees apart, and draws a stick bitmap over a
 * background bitmap. Each action callback receives a touch point and an angle. A touch inside the
 * central dead zone counts as neutral. Any other touch goes to getNewXY, which picks a direction
 * bucket, reports fixed fractions to the listener and gets an edge point from getBear.
 * updateStickPos then keeps that point within ballRegion and invalidates, and onDraw paints both
 * bitmaps. initialAttr must run before initialData, because dr and both regions come from the
 * radii. keyMap must be filled before notice first runs.
 */
package com.garberix.control.rocker

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Region
import android.util.AttributeSet
import android.util.Log
import com.garberix.control.R

class JoystickView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        RockerView(context, attrs, defStyleAttr) {
    private val TAG: String = JoystickView::class.java.simpleName

    /**
     * Direction angles in degrees; ANGLE_NORMAL is the neutral angle reported to the listener.
     */
    companion object {
        const val ANGLE_45 = 45.0
        const val ANGLE_90 = 90.0
        const val ANGLE_135 = 135.0
        const val ANGLE_225 = 225.0
        const val ANGLE_270 = 270.0
        const val ANGLE_315 = 315.0
        const val ANGLE_360 = 360.0
        const val ANGLE_180 = 180.0
        const val ANGLE_NORMAL = -1.0
    }

    /**
     * Fallback resource id for missing drawable attributes; with 0 the drawable lookup in
     * initialData throws and that bitmap stays null.
     */
    private var defValue: Int = 0
    private var edgeRadius: Int = 0
    private var stickRadius: Int = 0
    /**
     * How far the stick center may travel from the view center: edgeRadius minus stickRadius, so
     * the defaults 200 and 100 give 100 px.
     */
    private var dr: Int = 0
    private var stickBallColor: Int = 0
    private var controlBackground: Int = 0
    private var touchDrawable: Int = 0
    private var bgBmp: Bitmap? = null
    private var touchBmp: Bitmap? = null
    private var autoBackground: Boolean = false
    private val paint: Paint = Paint()
    private var stickX: Float = 0.toFloat()
        private set(value) {
            field = value
        }
    private var stickY: Float = 0.toFloat()
        private set(value) {
            field = value
        }
    private var center: Point? = null
    /**
     * Dead-zone circle of radius edgeRadius / 3 around center.
     */
    private var invalidRegion: Region? = null
    /**
     * Circle of radius dr around center; points inside it are used as they are.
     */
    private var ballRegion: Region? = null
    private var touchControlListener: OnTouchControlListener? = null
    /**
     * Replaced on each release, animating the stick back to center over 200 ms.
     */
    private var valueAnimatorResetX: ValueAnimator? = null
    private var valueAnimatorResetY: ValueAnimator? = null
    /**
     * East is written as 360 rather than 0, so notice(0.0) matches no entry and only clears every
     * key.
     */
    private val angles = doubleArrayOf(
            ANGLE_360,
            ANGLE_45,
            ANGLE_90,
            ANGLE_135,
            ANGLE_180,
            ANGLE_225,
            ANGLE_270,
            ANGLE_315
    )

    /**
     * Whether each direction is active. A missing key reads as null, and null == false is false,
     * so shock() would never fire; cleanKeyMap must fill it first.
     */
    private val keyMap = HashMap<Double, Boolean>()

    var isRocker = true

    /**
     * keyMap and angles are declared above this block, so they already exist when cleanKeyMap runs
     * inside initialAttr.
     */
    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        initialAttr(context, attrs)
        initialData()
    }

    private fun initialAttr(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.JoystickView)
        // Defaults to 200 px when the attribute is absent.
        edgeRadius = array.getDimensionPixelSize(R.styleable.JoystickView_edge_radius, 200)
        // Defaults to half the edge radius, which makes dr equal to stickRadius.
        stickRadius = array.getDimensionPixelSize(R.styleable.JoystickView_stick_radius, edgeRadius / 2)
        stickBallColor = array.getColor(R.styleable.JoystickView_stick_color, resources.getColor(R.color.stick_default_color))
        controlBackground = array.getResourceId(R.styleable.JoystickView_control_background, defValue)
        touchDrawable = array.getResourceId(R.styleable.JoystickView_touch_drawable, defValue)
        autoBackground = array.getBoolean(R.styleable.JoystickView_auto_background, true)
        cleanKeyMap()
        array.recycle()
    }

    private fun initialData() {
        dr = edgeRadius - stickRadius
        center = centerPoint()
        val cx = center!!.x
        val cy = center!!.y
        stickX = cx.toFloat()
        stickY = cy.toFloat()
        val left = cx - dr
        val top = cy - dr
        val right = cx + dr
        val bottom = cy + dr
        // setPath keeps only the part of the path inside this square, the circle's bounding box,
        // so the region is exactly the circle.
        val region = Region(left, top, right, bottom)
        val path = Path()
        path.addCircle(cx.toFloat(), cy.toFloat(), dr.toFloat(), Path.Direction.CW)
        ballRegion = Region()
        ballRegion!!.setPath(path, region)
        // Touches inside a third of the edge radius around the center are treated as neutral
        val deadZoneRadius = edgeRadius / 3
        val left2 = cx - deadZoneRadius
        val top2 = cy - deadZoneRadius
        val right2 = cx + deadZoneRadius
        val bottom2 = cy + deadZoneRadius
        val region2 = Region(left2, top2, right2, bottom2)
        val path2 = Path()
        path2.addCircle(cx.toFloat(), cy.toFloat(), deadZoneRadius.toFloat(), Path.Direction.CW)
        invalidRegion = Region()
        invalidRegion!!.setPath(path2, region2)
        Log.d(TAG, "controlBackground -> $controlBackground")
        Log.d(TAG, "touchDrawable -> $touchDrawable")
        try {
            // Both bitmaps are created at the drawable's intrinsic size and the drawable is drawn
            // into them. A non-opaque drawable gets ARGB_8888 so transparency survives. If a
            // lookup or createBitmap throws, the bitmaps not yet assigned stay null and their draw
            // steps are skipped.
            val bgDrawable = context.getDrawable(controlBackground)
            Log.d(TAG, "edgeDrawable -> $bgDrawable")
            bgBmp = Bitmap.createBitmap(bgDrawable!!.intrinsicWidth,
                    bgDrawable.intrinsicHeight,
                    if (bgDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            bgDrawable.setBounds(0, 0, bgDrawable.intrinsicWidth, bgDrawable.intrinsicHeight)
            bgDrawable.draw(Canvas(bgBmp!!))
            Log.d(TAG, "bgBmp -> $bgBmp")
            val touchDrawable = context.getDrawable(touchDrawable)
            Log.d(TAG, "touchDrawable -> $touchDrawable")
            touchBmp = Bitmap.createBitmap(touchDrawable!!.intrinsicWidth,
                    touchDrawable.intrinsicHeight,
                    if (touchDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            touchDrawable.setBounds(0, 0, touchDrawable.intrinsicWidth, touchDrawable.intrinsicHeight)
            touchDrawable.draw(Canvas(touchBmp!!))
            Log.d(TAG, "touchBmp -> $touchBmp")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawRockerEdge(canvas)
        drawStickBall(canvas)
    }

    private fun drawRockerEdge(canvas: Canvas) {
        if (bgBmp != null) {
            paint.color = Color.WHITE
            // Centers the background on center; width / 2 is integer division, so an odd width
            // places the bitmap half a pixel left.
            canvas.drawBitmap(bgBmp!!, center!!.x.toFloat() - bgBmp!!.width / 2, center!!.y.toFloat() - bgBmp!!.height / 2,
                    paint)
            Log.d(TAG, "drawRockerEdge -> $bgBmp")
            Log.d(TAG, "center!!.x -> ${center!!.x}")
            Log.d(TAG, "center!!.y -> ${center!!.y}")
            Log.d(TAG, "bgBmp!!.width -> ${bgBmp!!.width}")
            Log.d(TAG, "bgBmp!!.height -> ${bgBmp!!.height}")
        }
    }

    private fun drawStickBall(canvas: Canvas) {
        if (touchBmp != null) {
            paint.color = Color.RED
            // Centers the stick bitmap on the current stick position.
            canvas.drawBitmap(touchBmp!!, stickX - touchBmp!!.width / 2, stickY - touchBmp!!.height / 2, paint)
            Log.d(TAG, "drawStickBall -> $touchBmp")
        }
    }

    private fun updateStickPos(nx: Float, ny: Float) {
        // contains() takes truncated integer coordinates, so the test is accurate only to one
        // pixel.
        if (ballRegion!!.contains(nx.toInt(), ny.toInt())) {
            stickX = nx
            stickY = ny
        } else {
            // Outside the ball region: clamp the stick onto the circle of radius dr
            val distance = scaleValue(nx - center!!.x, ny - center!!.y)
            stickX = ((nx - center!!.x) * dr / distance).toFloat() + center!!.x
            stickY = ((ny - center!!.y) * dr / distance).toFloat() + center!!.y
        }
        invalidate()
    }

    private fun resetStick() {
        stickX = center!!.x.toFloat()
        stickY = center!!.y.toFloat()
        invalidate()
    }

    /**
     * In the dead zone, notice(0.0) clears every key without calling shock(), and the stick moves
     * to (edgeRadius, edgeRadius); unlike actionMove, no neutral event goes to the listener.
     */
    override fun actionDown(x: Float, y: Float, angle: Double) {
        if (invalidRegion!!.contains(x.toInt(), y.toInt())) {
            notice(0.0)
            updateStickPos(edgeRadius.toFloat(), edgeRadius.toFloat())
        } else {
            val newXY = getNewXY(angle, x, y)
            updateStickPos(newXY[0], newXY[1])
        }
    }

    /**
     * Every move inside the dead zone reports (0, 0, ANGLE_NORMAL), so the listener gets repeated
     * neutral events while the finger stays there.
     */
    override fun actionMove(x: Float, y: Float, angle: Double) {
        if (invalidRegion!!.contains(x.toInt(), y.toInt())) {
            notice(0.0)
            touchListener(0.0f, 0.0f, ANGLE_NORMAL)
            updateStickPos(edgeRadius.toFloat(), edgeRadius.toFloat())
        } else {
            val newXY = getNewXY(angle, x, y)
            updateStickPos(newXY[0], newXY[1])
        }
    }

    /**
     * Order matters: cleanKeyMap lets the next direction shock again, and reset reads stickX and
     * stickY before resetStick moves them to center.
     */
    override fun actionUp(x: Float, y: Float, angle: Double) {
        cleanKeyMap()
        reset()
        resetStick()
        touchListener(0.0f, 0.0f, ANGLE_NORMAL)
    }

    /**
     * Each bucket is 45 degrees wide around its direction, and buckets are tested in order.
     * Anything outside 22.5 to 337.5 falls to 360. For example, 100 lands in 67.5 to 112.5 and
     * reports (0, -0.999, 90).
     */
    private fun getNewXY(angle: Double, x: Float, y: Float): FloatArray {
        return when {
            range(angle, 67.5 - 45, 67.5) -> {
                touchListener(0.7f, -0.7f, ANGLE_45)
                getBear(ANGLE_45, x, y)
            }
            range(angle, 112.5 - 45, 112.5) -> {
                touchListener(0.0f, -0.999f, ANGLE_90)
                getBear(ANGLE_90, x, y)
            }
            range(angle, 157.5 - 45, 157.5) -> {
                touchListener(-0.7f, -0.7f, ANGLE_135)
                getBear(ANGLE_135, x, y)
            }
            range(angle, 202.5 - 45, 202.5) -> {
                touchListener(-0.999f, 0.0f, ANGLE_180)
                getBear(ANGLE_180, x, y)
            }
            range(angle, 247.5 - 45, 247.5) -> {
                touchListener(-0.7f, 0.7f, ANGLE_225)
                getBear(ANGLE_225, x, y)
            }
            range(angle, 292.5 - 45, 292.5) -> {
                touchListener(0.0f, 0.999f, ANGLE_270)
                getBear(ANGLE_270, x, y)
            }
            range(angle, 337.5 - 45, 337.5) -> {
                touchListener(0.7f, 0.7f, ANGLE_315)
                getBear(ANGLE_315, x, y)
            }
            else -> {
                touchListener(0.999f, 0.0f, ANGLE_360)
                getBear(ANGLE_360, x, y)
            }
        }
    }

    /**
     * Does nothing while no listener is set.
     */
    private fun touchListener(touchX: Float, touchY: Float, angle: Double) {
        if (touchControlListener != null) {
            touchControlListener!!.touchMove(touchX, touchY, angle)
        }
    }

    // Position on the view's edge circle for the given snapped direction
    private fun getBear(angle: Double, x: Float, y: Float): FloatArray {
        // Calling notice here updates keyMap for every snapped direction. x and y are ignored, so
        // the result depends only on angle and size.
        notice(angle)
        // With size 400, half is 200, and 90, 180, 270 and 360 give (200, 400), (0, 200), (200, 0)
        // and (400, 200).
        val half = size / 2.0f

        return when {
            angle == ANGLE_90 -> {
                floatArrayOf(half, 2 * half)
            }
            angle == ANGLE_180 -> {
                floatArrayOf(0.0f, half)
            }
            angle == ANGLE_270 -> {
                floatArrayOf(half, 0.0f)
            }
            angle == ANGLE_360 -> {
                floatArrayOf(2 * half, half)
            }
            else -> {
                // sin(45°) ≈ 0.7071. With half 200, 45 gives (341.4, 341.4), 135 gives (58.6,
                // 341.4), 225 gives (58.6, 58.6) and the remaining 315 gives (341.4, 58.6).
                val diagonal = Math.sin(Math.PI / 4)
                when {
                    angle == ANGLE_45 -> {
                        val tmp = (half + half * diagonal).toFloat()
                        floatArrayOf(tmp, tmp)
                    }
                    angle == ANGLE_135 -> {
                        floatArrayOf((half - half * diagonal).toFloat(),
                                (half + half * diagonal).toFloat())
                    }
                    angle == ANGLE_225 -> {
                        val tmp = (half - half * diagonal).toFloat()
                        floatArrayOf(tmp, tmp)
                    }
                    else -> {
                        floatArrayOf((half + half * diagonal).toFloat(),
                                (half - half * diagonal).toFloat())
                    }
                }
            }
        }

    }


    /**
     * Calls shock() only when a direction changes from false to true. Staying in the same
     * direction sets it true again without another shock, and every other key is set to false.
     */
    private fun notice(angle: Double) {
        for (a in angles) {
            if (angle == a) {
                if (keyMap[angle] == false) {
                    shock()
                }
                keyMap[a] = true
            } else {
                keyMap[a] = false
            }
        }

    }

    /**
     * Marks every direction inactive.
     */
    private fun cleanKeyMap() {
        for (a in angles) {
            keyMap[a] = false
        }
    }

    /**
     * Animates from the current stick position back to center.
     */
    private fun reset() {
        anim(center!!.x.toFloat(), center!!.y.toFloat(), stickX, stickY)
    }

    /**
     * X and Y run as two separate 200 ms animators. Their update listeners overwrite stickX and
     * stickY and invalidate on each frame.
     */
    private fun anim(newX: Float, newY: Float, oldX: Float, oldY: Float) {
        valueAnimatorResetX = ValueAnimator()
        valueAnimatorResetX!!.setFloatValues(oldX, newX)
        valueAnimatorResetX!!.duration = 200
        valueAnimatorResetX!!.start()
        valueAnimatorResetX!!.addUpdateListener { animation -> stickX = animation.animatedValue as Float; invalidate() }
        valueAnimatorResetY = ValueAnimator()
        valueAnimatorResetY!!.setFloatValues(oldY, newY)
        valueAnimatorResetY!!.duration = 200
        valueAnimatorResetY!!.start()
        valueAnimatorResetY!!.addUpdateListener { animation -> stickY = animation.animatedValue as Float ;invalidate() }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setTouchControlListener(listener: OnTouchControlListener) {
        this.touchControlListener = listener
    }
}
