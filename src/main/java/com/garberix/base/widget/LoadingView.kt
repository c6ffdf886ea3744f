/*
 * Draws a loading spinner made of two round-capped arcs that rotate in opposite directions. Sizes
 * and angles start from field defaults, then dimension resources and styled attributes override
 * them in init, and onMeasure shrinks the view to a square. startCount runs a CountDownTimer whose
 * ticks move startAngle through one full turn per countDownTimeTotal milliseconds and invalidate
 * the view, and onDraw reads that angle. When the timer finishes it starts again while isDoing is
 * true. Detaching cancels a running timer and sets resumeOnAttach so that reattaching restarts it,
 * and finish clears both flags.
 */
package com.garberix.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import com.garberix.base.R

class LoadingView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Milliseconds for one full turn, which the round_once_time attribute can override.
     */
    private var countDownTimeTotal: Int = 1500
    /**
     * These hold pixels; init replaces them with dimension resources and onMeasure writes the
     * measured square size back, so onDraw uses the measured size.
     */
    private var defaultWidth: Int = 133
    private var defaultHeight: Int = 200
    private var outsideArcColor: Int = Color.BLACK
    private var insideArcColor: Int = Color.BLACK
    private var outsideArcWidth: Float = 15.0f
    private var insideArcWidth: Float = 15.0f
    private var outsideArcAngle: Float = 300f
    private var insideArcAngle: Float = 120f
    private var defaultStartAngle: Float = 105f
    /**
     * Current rotation in degrees, recomputed on every tick from defaultStartAngle.
     */
    private var startAngle: Float = defaultStartAngle
    private var countDownInterval: Long = 10L

    private var countDownTimer: CountDownTimer? = null
    private var paint: Paint? = null

    private fun init(context: Context, attrs: AttributeSet?) {
        defaultWidth = resources.getDimensionPixelSize(R.dimen.dp_50)
        defaultHeight = resources.getDimensionPixelSize(R.dimen.dp_80)
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
            countDownTimeTotal = array.getInt(R.styleable.LoadingView_round_once_time, countDownTimeTotal)
            outsideArcColor = array.getColor(R.styleable.LoadingView_round_outside_color, Color.BLACK)
            insideArcColor = array.getColor(R.styleable.LoadingView_round_inside_color, Color.BLACK)
            outsideArcAngle = array.getFloat(R.styleable.LoadingView_round_outside_angle, outsideArcAngle)
            insideArcAngle = array.getFloat(R.styleable.LoadingView_round_inside_angle, insideArcAngle)
            defaultStartAngle = array.getFloat(R.styleable.LoadingView_round_start_angle, defaultStartAngle)
            array.recycle()
        }
        paint = Paint()
    }

    private var isDoing : Boolean = true
    private var resumeOnAttach: Boolean = false

    /**
     * Any earlier timer is cancelled first so only one timer drives startAngle, and calling this
     * after finish starts the animation again.
     */
    fun startCount() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        isDoing = true
        countDownTimer = object : CountDownTimer(countDownTimeTotal.toLong(), countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // With a total of 1500 and 1125 ms left, f = 0.75 and c = 270, so startAngle = 105
                // + 90 = 195; the angle climbs toward defaultStartAngle + 360 as time runs out.
                val f = millisUntilFinished * 1.0f / countDownTimeTotal
                val add = 360f
                val c = f * add
                startAngle=defaultStartAngle
                startAngle += (add - c)
                invalidate()
            }

            override fun onFinish() {
                // 未调用 finish() 时循环重新开始
                if (countDownTimer != null && isDoing) {
                    countDownTimer?.start()
                }
            }
        }

        countDownTimer?.start()
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The paint is reset before each arc because the two arcs use separate width and colour
        // settings.
        paint?.reset()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = outsideArcWidth
        paint?.strokeJoin = Paint.Join.ROUND    //设置笔刷汇合处样式
        paint?.strokeCap = Paint.Cap.ROUND    //会笔边的形状
        paint?.color = outsideArcColor
        val p = Path()
        // The outer arc is inset 10 px inside the square and sweeps outsideArcAngle clockwise from
        // startAngle.
        p.addArc(
            10f, 10f,
            defaultWidth - 10f,
            defaultHeight - 10f,
            startAngle,
            outsideArcAngle
        )

        canvas?.drawPath(p, paint)
        paint?.reset()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = insideArcWidth
        paint?.strokeJoin = Paint.Join.ROUND    //设置笔刷汇合处样式
        paint?.strokeCap = Paint.Cap.ROUND    //会笔边的形状
        paint?.color = insideArcColor
        // The inner arc is inset 30 + outsideArcWidth and starts at 360 - startAngle with a
        // negative sweep, so it turns opposite to the outer arc; at startAngle 195 it starts at
        // 165.
        canvas?.drawArc(
            30 + outsideArcWidth,
            30 + outsideArcWidth,
            defaultWidth - (outsideArcWidth + 30),
            defaultHeight - (outsideArcWidth + 30),
            (360 - startAngle),
            -insideArcAngle,
            false,
            paint
        )
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        defaultWidth = dealReadSize(widthMeasureSpec, defaultWidth)
        defaultHeight = dealReadSize(heightMeasureSpec, defaultHeight)
        // The smaller side wins, so a 200 x 120 result becomes 120 x 120.
        if (defaultHeight > defaultWidth) {
            defaultHeight = defaultWidth
        } else {
            defaultWidth = defaultHeight
        }
        setMeasuredDimension(defaultWidth, defaultHeight)
    }


    /**
     * UNSPECIFIED keeps the default, AT_MOST caps it at the spec size and EXACTLY takes the spec
     * size; AT_MOST 300 with default 133 gives 133.
     */
    private fun dealReadSize(measureSpec: Int, defaultNum: Int): Int {
        var resultSize = 0
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        when (mode) {
            MeasureSpec.UNSPECIFIED -> resultSize = defaultNum
            MeasureSpec.AT_MOST -> resultSize = Math.min(defaultNum, size)
            MeasureSpec.EXACTLY -> resultSize = size
        }
        return resultSize
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            startCount()
        }
    }

    override fun onDetachedFromWindow() {
        // Only a running animation is marked to resume, so a finished spinner stays stopped after
        // reattaching.
        if (countDownTimer != null && isDoing) {
            countDownTimer?.cancel()
            countDownTimer = null
            resumeOnAttach = true
        }
        super.onDetachedFromWindow()
    }


    /**
     * Setting isDoing to false stops onFinish from restarting, and clearing resumeOnAttach stops a
     * later attach from restarting.
     */
    fun finish() {
        isDoing=false
        resumeOnAttach = false
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }


}
