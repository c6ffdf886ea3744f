package com.garberix.control.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.garberix.control.R

/**
 * Round check box drawn in code: an outlined ring when unchecked, a filled disc with a tick when
 * checked. A tap toggles it. Every change of state, from a tap or from setChecked, is reported to
 * the listener; setting the current state again reports nothing.
 */
class CommonCheckBox : View {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: CommonCheckBox, isChecked: Boolean)
    }

    var isChecked: Boolean = false
        /**
         * Only setChecked changes it, so the listener hears about every change.
         */
        private set

    private var listener: OnCheckedChangeListener? = null

    /**
     * How far the checked look is shown, 0 unchecked to 1 checked.
     */
    private var progress = 0f
    private var animator: ValueAnimator? = null

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPath = Path()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Clickable, so a tap reaches performClick and toggles.
        isClickable = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.color = ContextCompat.getColor(context, R.color.check_box_off)
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = ContextCompat.getColor(context, R.color.check_box_on)
        tickPaint.style = Paint.Style.STROKE
        tickPaint.strokeCap = Paint.Cap.ROUND
        tickPaint.strokeJoin = Paint.Join.ROUND
        tickPaint.color = ContextCompat.getColor(context, R.color.check_box_tick)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    /**
     * @param isAnimate true: the disc grows or shrinks over 200 ms; false: the new look at once
     */
    fun setChecked(checked: Boolean, isAnimate: Boolean) {
        // Setting the same state redraws nothing, calls no listener and leaves a running animation
        // going.
        if (isChecked == checked) return
        // The state changes at once, so isChecked and the listener see the new value while the
        // disc is still moving.
        isChecked = checked
        // The new animation starts from the progress the old one reached, so a quick second tap
        // reverses it without a jump.
        animator?.cancel()
        val target = if (checked) 1f else 0f
        if (isAnimate) {
            animator = ValueAnimator.ofFloat(progress, target).apply {
                duration = 200
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = target
            invalidate()
        }
        // Called once per change, in both the animated and the immediate case, after the look is
        // set.
        listener?.onCheckedChanged(this, checked)
    }

    override fun performClick(): Boolean {
        // Toggled before super.performClick, so an OnClickListener on this view sees the new
        // state.
        setChecked(!isChecked, true)
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Side of the largest square inside the padding; with no room nothing is drawn.
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // e.g. size 48: stroke 4 and radius 20, so the ring's outer edge stays 2 px inside the
        // square.
        val stroke = size / 12f
        val radius = size / 2f - stroke
        ringPaint.strokeWidth = stroke
        canvas.drawCircle(cx, cy, radius, ringPaint)
        if (progress > 0f) {
            // The disc grows from the centre. The tick points are fractions of the radius, so the
            // tick scales with the view.
            canvas.drawCircle(cx, cy, radius * progress, fillPaint)
            // The tick fades in with the disc
            tickPaint.strokeWidth = stroke * 1.5f
            tickPaint.alpha = (255 * progress).toInt()
            tickPath.reset()
            tickPath.moveTo(cx - radius * 0.45f, cy)
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f)
            tickPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f)
            canvas.drawPath(tickPath, tickPaint)
        }
    }
}
