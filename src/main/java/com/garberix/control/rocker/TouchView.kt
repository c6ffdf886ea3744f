/*
 * Draws a joystick as a background bitmap with a ball bitmap on top, and turns touch positions
 * into direction callbacks. Attributes are read once in the constructor to set the outer and ball
 * radii. From these, initialData builds two circular hit regions around the centre point: a
 * movement circle of radius dr and a dead zone of radius edgeRadius / 3. The overridden press,
 * move and release hooks choose between the dead zone and a direction, move the ball clamped to
 * the movement circle and call the registered listener. Release animates the ball back and reports
 * the neutral value (0, 0, -1).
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
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.util.Log

import com.garberix.control.R

class TouchView : RockerView
{
    /**
     * 控件默认背景图片
     */
    private var controlBackground = 0

    /**
     * 位于控件中间的小球中心横坐标
     */
    private var stickX = 0f

    /**
     * 位于控件中间的小球中心纵坐标
     */
    private var stickY = 0f

    /**
     * 位于控件中间的小球的半径
     */
    private var stickRadius = 0

    /**
     * 位于控件中间的小球颜色
     */
    private var stickBallColor = 0

    /**
     * X 或 Y是默认值
     */
    private val defaultValue = 0f

    /**
     * 是否自动居中背景，默认 是
     */
    private var autoBackground = false

    /**
     * 小球中心 相对于 控件中心的半径 (需预留小球半径，避免小球移动时出显示出控件)
     */
    private var dr = 0

    /**
     * 小球中心可触碰区域
     */
    private var ballRegion: Region? = null

    /**
     * 摇杆不可触碰区域
     */
    private var invalidRegion: Region? = null

    /**
     * 控件中心点坐标，控件摇杆复位位置
     */
    private var center: Point? = null

    /**
     * 控件背景图
     */
    private var bgBmp: Bitmap? = null

    /**
     * 需要填充到小球的图
     */
    private var touchBmp: Bitmap? = null

    /**
     * 小球图
     */
    private var touchDrawable = 0

    /**
     * 位于控件边缘的半径
     */
    private var edgeRadius = 0

    /**
     * 位于控件中间的小球缓动恢复位置
     */
    private var valueAnimatorResetX: ValueAnimator? = null

    /**
     * 位于控件中间的小球缓动恢复位置
     */
    private var valueAnimatorResetY: ValueAnimator? = null

    /**
     * 回调监听
     */
    private var touchControlListener: OnTouchControlListener? = null
    private val TAG = TouchView::class.java.simpleName
    // Shared by both draw methods; each one sets the colour just before drawing its bitmap.
    private val paint = Paint()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    // Both shorter constructors delegate here, so init runs once for every instance, after
    // RockerView is built.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?)
    {
        // Attributes must be read first, because initialData derives dr and both regions from
        // edgeRadius and stickRadius.
        initialAttr(context, attrs)
        initialData()
    }

    private fun initialAttr(context: Context, attrs: AttributeSet?)
    {
        // Without an AttributeSet nothing is read and both radii stay 0, so dr and the dead-zone
        // radius are 0 too. With attributes, edgeRadius defaults to 200 px and stickRadius to half
        // of it.
        attrs?.let { it ->
            val array = context.obtainStyledAttributes(it, R.styleable.TouchView)
            edgeRadius = array.getDimensionPixelSize(R.styleable.TouchView_edge_radius, 200)
            stickRadius = array.getDimensionPixelSize(
                R.styleable.TouchView_stick_radius,
                edgeRadius / 2
            )
            stickBallColor = array.getColor(
                R.styleable.TouchView_stick_color,
                ActivityCompat.getColor(context, R.color.stick_default_color)
            )
            controlBackground = array.getResourceId(R.styleable.TouchView_control_background, 0)
            touchDrawable = array.getResourceId(R.styleable.TouchView_touch_drawable_t, 0)
            autoBackground = array.getBoolean(R.styleable.TouchView_auto_background, true)
            array.recycle()
        }
    }

    private fun initialData()
    {
        // Keeps the whole ball inside the edge circle. With edgeRadius 200 and stickRadius 100,
        // the ball centre may travel at most 100 px from the centre.
        dr = edgeRadius - stickRadius
        // The ball starts at the point centerPoint returns, and every later position and region is
        // measured from it.
        center = centerPoint()
        stickX = center!!.x.toFloat()
        stickY = center!!.y.toFloat()

        var left = center!!.x - dr
        var top = center!!.y - dr
        var right = center!!.x + dr
        var bottom = center!!.y + dr
        // This clip square exactly bounds the circle, so setPath yields a circular region of
        // radius dr.
        var clip = Region(left, top, right, bottom)
        val path = Path()
        path.addCircle(center!!.x.toFloat(), center!!.y.toFloat(), dr.toFloat(), Path.Direction.CW)
        ballRegion = Region()
        ballRegion!!.setPath(path, clip)
        // Integer division, so edgeRadius 200 gives a dead-zone radius of 66 px.
        val tmpInvalidRadius = edgeRadius / 3
        left = center!!.x - tmpInvalidRadius
        top = center!!.y - tmpInvalidRadius
        right = center!!.x + tmpInvalidRadius
        bottom = center!!.y + tmpInvalidRadius
        clip = Region(left, top, right, bottom)
        var path2 = Path()
        path2.addCircle(
            center!!.x.toFloat(),
            center!!.y.toFloat(),
            tmpInvalidRadius.toFloat(),
            Path.Direction.CW
        )
        invalidRegion = Region()
        invalidRegion!!.setPath(path2, clip)
        try
        {
            // A resource id of 0 or a missing resource makes this throw. The exception is only
            // printed, bgBmp stays null and drawRockerEdge draws nothing.
            val bgDrawable = context.getDrawable(controlBackground)
            // The drawable is rasterised once at its intrinsic size. A drawable with no intrinsic
            // size (-1) makes createBitmap throw, which is caught below. RGB_565 is chosen only
            // for opaque drawables, since it has no alpha channel.
            bgBmp = Bitmap.createBitmap(
                bgDrawable.intrinsicWidth,
                bgDrawable.intrinsicHeight,
                if (bgDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            // 将背景图绘制到位图上
            bgDrawable.setBounds(0, 0, bgDrawable.intrinsicWidth, bgDrawable.intrinsicHeight)
            bgDrawable.draw(Canvas(bgBmp!!))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        try
        {

            // Same rasterising as the background; on failure touchBmp stays null and no ball is
            // drawn.
            val tchDrawable = context.getDrawable(touchDrawable)
            touchBmp = Bitmap.createBitmap(
                tchDrawable.intrinsicWidth,
                tchDrawable.intrinsicHeight,
                if (tchDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            // 将小球图绘制到位图上
            tchDrawable.setBounds(0, 0, tchDrawable.intrinsicWidth, tchDrawable.intrinsicHeight)
            tchDrawable.draw(Canvas(touchBmp!!))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // The background is drawn first so the ball is painted on top of it.
    override fun onDraw(canvas: Canvas) {
        //背景
        drawRockerEdge(canvas)
        //小球
        drawStickBall(canvas)
    }

    private fun drawRockerEdge(canvas: Canvas)
    {
        // Centres the bitmap on the centre point whatever its size, so an image wider than 2 *
        // edgeRadius extends past the edge circle.
        bgBmp?.let {
            paint.color = Color.WHITE
            canvas.drawBitmap(
                it,
                (center!!.x - it.width / 2).toFloat(),
                (center!!.y - it.height / 2).toFloat(),
                paint
            )
        }
    }

    private fun drawStickBall(canvas: Canvas)
    {
        // stickX and stickY are the ball centre, so half the bitmap size is subtracted to get its
        // top-left corner.
        touchBmp?.let {
            paint.color = Color.RED
            canvas.drawBitmap(
                it, stickX - it.width / 2, stickY - it.height / 2, paint
            )
        }
    }

    // Sets the ball centre to the touch when it lies inside the movement circle. Otherwise it uses
    // the point on that circle in the touch's direction. Then it requests a redraw.
    private fun updateStickPos(x: Float, y: Float)
    {
        userMoving(x, y)
        // Region.contains takes ints, so the touch is truncated for this test only; the stored
        // position keeps the float value.
        if (ballRegion!!.contains(x.toInt(), y.toInt()))
        {
            stickX = x
            stickY = y
        }
        else
        {
            val xv = x - center!!.x
            val yv = y - center!!.y
            // distance is the touch's distance from the centre, so dr / distance scales the offset
            // down to length dr.
            val distance: Float = scaleValue(xv, yv)
            // Example: centre (200, 200), dr 100, touch (500, 200). Then xv is 300 and distance is
            // 300, so xvn is 100, stickX is 300 and stickY stays 200.
            var xvn = dr * xv / distance
            stickX = xvn + center!!.x
            var yvn = dr * yv / distance
            stickY = yvn + center!!.y
        }

        invalidate()
    }

    // Jumps the ball to the centre with no animation.
    private fun resetStick()
    {
        stickX = center!!.x.toFloat()
        stickY = center!!.y.toFloat()
        invalidate()
    }

    override fun actionDown(x: Float, y: Float, angle: Double)
    {
        // Touches inside the inner circle of radius edgeRadius / 3 are treated as a dead zone: the
        // ball snaps back to the centre and the listener gets the neutral value sent on release.
        // Outside it the ball follows the finger and the listener gets the snapped direction.
        if (invalidRegion!!.contains(x.toInt(), y.toInt()))
        {
            resetStick()
            // -1.0 is the angle used for every neutral report; getNewXY only sends angles from 45
            // to 360.
            touchListener(defaultValue, defaultValue, -1.0)
        }

       else
        {
            // getNewXY reports to the listener before the ball is moved, so the callback comes
            // before the redraw request.
            getNewXY(angle,x,y)
            updateStickPos(x, y)
        }
    }

    override fun actionMove(x: Float, y: Float, angle: Double)
    {
        // Same dead-zone rule as on press, so dragging back into the inner circle recentres the
        // ball and sends the neutral value.
        if (invalidRegion!!.contains(x.toInt(), y.toInt()))
        {
            resetStick()
            touchListener(defaultValue, defaultValue, -1.0)
        }

       else
        {
            getNewXY(angle,x,y)
            updateStickPos(x, y)
        }
    }

    override fun actionUp(x: Float, y: Float, angle: Double)
    {
        // reset captures the ball's current position as the animation start before resetStick
        // moves the ball to the centre. Both reset and this method send the neutral value.
        reset()
        resetStick()
        touchListener(defaultValue, defaultValue, -1.0)
    }


    private fun userMoving(x: Float, y: Float)
    {
        // Both animators are created together in reset, so this checks whether a release animation
        // has ever run. Dropping their update listeners stops them from writing stickX and stickY
        // while the user drags.
        if (valueAnimatorResetX != null && valueAnimatorResetY != null)
        {
            valueAnimatorResetX?.removeAllUpdateListeners()
            valueAnimatorResetY?.removeAllUpdateListeners()
        }
        val centerX = center!!.x
        val centerY = center!!.y
        val moveD = calTwoPointDistant(
            centerX.toDouble(), centerY.toDouble(), x.toDouble(),
            y.toDouble()
        )
        // Uses the same limit as dr. Inside it, the raw touch is passed on. Outside it, the point
        // from calPointLocationByAngle, called with dr as its length, is used instead.
        if (moveD.toFloat() <= edgeRadius.toFloat() - stickRadius)
        {
            onBallMove(x, y)
        }
        else
        {
            val edgePoint = calPointLocationByAngle(
                center!!.x.toDouble(),
                center!!.y.toDouble(),
                x.toDouble(),
                y.toDouble(),
                (edgeRadius - stickRadius).toFloat()
            )
            onBallMove(edgePoint[0].toFloat(), edgePoint[1].toFloat())
        }
    }

    // Normalises the ball offset by dr and flips the y axis so that up is positive. With dr 100, a
    // ball at (centre.x + 50, centre.y - 100) gives x 0.5 and y 1.0. The result is only logged.
    private fun onBallMove(ballCenterX: Float, ballCenterY: Float)
    {
        val xx = ballCenterX - center!!.x
        val yy = center!!.y - ballCenterY
        val x: Float = xx / (edgeRadius - stickRadius) * 1.0f
        val y: Float = yy / (edgeRadius - stickRadius) * 1.0f
        Log.e("x, y", "$x        $y")
    }

    private fun reset()
    {
        valueAnimatorResetX = ValueAnimator()

        // Runs from the ball's current x to the centre over 200 ms; each frame writes stickX and
        // redraws.
        valueAnimatorResetX!!.setFloatValues(stickX, center!!.x.toFloat())
        valueAnimatorResetX!!.duration = 200L
        valueAnimatorResetX!!.start()

        valueAnimatorResetX!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener
        {
            override fun onAnimationUpdate(animation: ValueAnimator)
            {
                stickX = animation.animatedValue as Float
                invalidate()
            }
        })

        valueAnimatorResetY = ValueAnimator()
        valueAnimatorResetY!!.setFloatValues(stickY, center!!.y.toFloat())
        valueAnimatorResetY!!.duration = 200L
        valueAnimatorResetY!!.start()
        valueAnimatorResetY!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener
        {
            override fun onAnimationUpdate(animation: ValueAnimator)
            {
                stickY = animation.animatedValue as Float
                invalidate()
            }
        })
        touchListener(defaultValue, defaultValue, -1.0)
    }

    /**
     * 触摸监听
     */
    private fun touchListener(x: Float, y: Float, angle: Double) {
        // Nothing is sent until setTouchControlListener has been called.
        if (touchControlListener != null) {
            touchControlListener!!.touchMove(x, y, angle)
        }
    }

    /**
     * 设置触摸监听
     */
    fun setTouchControlListener(listener: OnTouchControlListener) {
        this.touchControlListener = listener
    }


    // 360°对应的角度 二分一 = 180°
    private fun getNewXY(angle: Double, x: Float, y: Float) {
        // Eight 45° sectors, each centred on a multiple of 45°, map to fixed values. Diagonals
        // send ±0.7 on both axes; straight directions send ±0.999 on one axis and 0 on the other.
        // For example, 100° falls in 67.5 to 112.5 and sends (0, -0.999, 90). Any angle that none
        // of the seven checks accepts, such as 10° or 350°, takes the last branch and sends
        // (0.999, 0, 360).
        if (range(angle,22.5, 67.5))
        {
            Log.d(TAG, "getNewXY -> 右下")
            touchListener(0.7f, -0.7f, 45.0)
        }
        else if (range(angle,67.5, 112.5))
        {
            Log.d(TAG, "getNewXY -> 下")
            touchListener(0.0f, -0.999f, 90.0)
        }
        else if (range(angle,112.5, 157.5))
        {
            Log.d(TAG, "getNewXY -> 左下")
            touchListener(-0.7f, -0.7f, 135.0)
        }
        else if (range(angle,157.5, 202.5))
        {
            Log.d(TAG, "getNewXY -> 左")
            touchListener(-0.999f, 0.0f, 180.0)
        }
        else if (range(angle,202.5, 247.5))
        {
            Log.d(TAG, "getNewXY -> 左上")
            touchListener(-0.7f, 0.7f, 225.0)
        }
        else if (range(angle,247.5, 292.5))
        {
            Log.d(TAG, "getNewXY -> 上")
            touchListener(0.0f, 0.999f, 270.0)
        }
        else if (range(angle,292.5, 337.5))
        {
            Log.d(TAG, "getNewXY -> 右上")
            touchListener(0.7f, 0.7f, 315.0)
        }
        else
        {
            Log.d(TAG, "getNewXY -> 右")
            touchListener(0.999f, 0.0f, 360.0)
        }
    }

}
