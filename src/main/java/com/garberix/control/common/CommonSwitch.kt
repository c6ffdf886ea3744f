/*
 * A slanted toggle switch view. onLayout measures the view, builds rounded-rect paths and snaps
 * the display to the current state. Touch input and setStatus change the on/off state, notify
 * listeners, and then animate two shared values: scale (0 off, 1 on) and the background paint
 * color. onDraw reads those values to slide the knob and fade the border. Paths must be built in
 * onLayout before onDraw can show anything.
 */
package com.garberix.control.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.garberix.control.R

class CommonSwitch :View {
    var switchWidth: Int = 0
    var switchHeight: Int = 0
    var switchOffset: Float = 8f     // 开关的偏移
    var strokeWidth: Float = 1.4f
    var radius = 8f
    /**
     * Knob position from 0 (off) to 1 (on). setStatus animates it, and onDraw uses it for the knob
     * shift and the border alpha.
     */
    var scale: Float = 0f

    var isClick: Boolean = false
    private var isSwitchOn = false
    var startX = 0f
    var startY = 0f

    var switchListener: CommonSwitchListener? = null


    val canvasScaleX = 0.8f
    val canvasScaleY = 0.95f

    val bgRectF: RectF by lazy { RectF() }
    val bgLineRectF: RectF by lazy { RectF() }
    val switchRectF: RectF by lazy { RectF() }
    val bgPath: Path by lazy { Path() }
    val bgLinePath: Path by lazy { Path() }
    val switchPath: Path by lazy { Path() }

    val bgPaint: Paint by lazy { Paint() }
    val bgLinePaint: Paint by lazy { Paint() }
    val switchPaint: Paint by lazy { Paint() }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * The background color set here is only a starting value. The first onLayout replaces it with
     * the on/off color through updateViewByStatus(false).
     */
    fun init() {
        bgPaint.reset()
        bgPaint.flags = Paint.ANTI_ALIAS_FLAG
        bgPaint.style = Paint.Style.FILL
        bgPaint.color = context.getColor(R.color.common_switch_bg)

        bgLinePaint.reset()
        bgLinePaint.flags = Paint.ANTI_ALIAS_FLAG
        bgLinePaint.style = Paint.Style.STROKE
        bgLinePaint.strokeWidth = strokeWidth
        bgLinePaint.color = context.getColor(R.color.common_switch_bg_line)

        switchPaint.reset()
        switchPaint.flags = Paint.ANTI_ALIAS_FLAG
        switchPaint.color = getColorBy(isSwitchOn)
        switchPaint.style = Paint.Style.FILL
    }

    fun setStatus(isSwitchOn: Boolean) {
        setStatus(isSwitchOn, true)
    }

    /**
     * @param isSmooth true：要动画执行效果，false：没有动画
     */
    fun setStatus(isSwitchOn: Boolean, isSmooth: Boolean) {
        // Setting the same state again does nothing: no listener call and no animation.
        if (this.isSwitchOn == isSwitchOn) {
            return
        }

        this.isSwitchOn = isSwitchOn
        // fromUser is true only while a tap is being handled, because onTouchEvent clears isClick
        // after this call returns.
        switchListener?.onSwitchStatusChanged(this, this.isSwitchOn, this.isClick)
        updateViewByStatus(isSmooth)
    }


    /**
     * Notifies on every call, even when the enabled state does not change.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        switchListener?.onSwitchEnableChanged(this, isEnabled)
    }

    /**
     * 更新整体显示效果
     */
    fun updateViewByStatus(isSmooth: Boolean) {
        // Both paths end at the same scale and colors. The smooth path gets there over 150 ms, the
        // other in one redraw.
        if (isSmooth) {
            startAnimator(isSwitchOn)
        } else {
            scale = getScaleByStatus(isSwitchOn)
            bgPaint.color = getColorByStatus(isSwitchOn)
            switchPaint.color = getColorBy(isSwitchOn)
            invalidate()
        }
    }

    fun startAnimator(isSwitchOn: Boolean) {  // 启动动画的操作
        // Starts from the current scale, so a toggle during an animation continues from the knob's
        // present position.
        val animator = ValueAnimator.ofFloat(scale, getScaleByStatus(isSwitchOn))
        animator.setInterpolator(DecelerateInterpolator())
        animator.setDuration(150)
        animator.addUpdateListener {
            scale = it.animatedValue as Float
            invalidate()
        }
        animator.start()


        // Only the background color is animated. onDraw resets the knob color from the state on
        // every frame.
        val animator1 = ValueAnimator.ofArgb(bgPaint.color, getColorByStatus(isSwitchOn))
        animator1.setInterpolator(DecelerateInterpolator())
        animator1.setDuration(150)
        animator1.addUpdateListener {
            bgPaint.color = it.animatedValue as Int
            invalidate()
        }
        animator1.start()
    }

    private fun getColorByStatus(isSwitchOn: Boolean): Int {
        return if (isSwitchOn) context.getColor(R.color.common_switch_on) else context.getColor(R.color.common_switch_off)
    }

    private fun getColorBy(isSwitchOn: Boolean): Int {
        return if (isSwitchOn) context.getColor(R.color.white) else context.getColor(R.color.color_off)
    }

    private fun getScaleByStatus(isSwitchOn: Boolean): Float {
        return if (isSwitchOn) 1f else 0f
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        switchWidth = right - left
        switchHeight = bottom - top

        // The fill is inset by the stroke width. The border rect uses the full bounds.
        bgRectF.set(
            strokeWidth,
            strokeWidth,
            switchWidth.toFloat() - strokeWidth,
            switchHeight.toFloat() - strokeWidth
        )

        bgLineRectF.set(
            0f,
            0f,
            switchWidth.toFloat(),
            switchHeight.toFloat()
        )

        // The knob spans from the left inset to half the width. Its vertical inset is 8*0.8/0.95 ≈
        // 6.7. For a width of 100 it covers x 8..50, and a shift of its 42 width moves it to
        // 50..92.
        switchRectF.set(
            switchOffset,
            (switchOffset * canvasScaleX / canvasScaleY),
            switchWidth.toFloat() / 2f,
            switchHeight - (switchOffset * canvasScaleX / canvasScaleY)
        )
        updatePath()
        // Snaps to the current state without animation after every layout.
        updateViewByStatus(false)
    }

    fun updatePath() {
        bgPath.reset()
        bgPath.addRoundRect(bgRectF, radius, radius, Path.Direction.CCW)
        bgLinePath.reset()
        bgLinePath.addRoundRect(bgLineRectF, radius, radius, Path.Direction.CCW)

        switchPath.reset()
        // The knob uses half the corner radius of the background.
        switchPath.addRoundRect(switchRectF, radius / 2, radius / 2, Path.Direction.CCW)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returns false when disabled, so the gesture is not consumed.
        if (!isEnabled) {
            return false
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                isClick = true
            }
            MotionEvent.ACTION_MOVE -> {
                // Distance is always measured from the down point. Moving 12 px away clears
                // isClick, and moving back within 10 px sets it again.
                isClick = !((Math.abs(event.x - startX) > 10) || (Math.abs(event.y - startY) > 10))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A release or cancel that stays within 10 px toggles the state. It calls
                // setStatus first, so the listener sees fromUser true.
                if (isClick) {
                    setStatus(!isSwitchOn)
                    isClick = false
                    (mListener)?.switchChange(isSwitchOn)
                }
            }
        }
        // Returning true keeps move and up events coming to this view.
        return true
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The knob color follows the state at once and is not animated.
        switchPaint.color = getColorBy(isSwitchOn())
        canvas?.save()
        // 先缩放、平移并倾斜画布，之后的绘制都在此基础上进行
        canvas?.scale(canvasScaleX, canvasScaleY);
        canvas?.translate(
            switchWidth * (1f - canvasScaleX),
            switchHeight * (1f - canvasScaleY) / 2
        )
        // A negative x-skew moves points left as y grows. The earlier rightward translate keeps
        // the slanted shape inside the view.
        canvas?.skew(-0.3f, 0f)

        // 绘制整体背景
        canvas?.drawPath(bgLinePath, bgPaint)

        // 边框线的展示
        bgLinePaint.alpha = (51.0 * (1 - scale)).toInt()
        // The alpha set above fades the border from 51 when off to 0 when on. For example, a scale
        // of 0.5 gives 25.
        canvas?.drawPath(bgLinePath, bgLinePaint)

        canvas?.save()
        // Shifts the knob by scale times its width, moving it across to the right half.
        canvas?.translate(scale * switchRectF.width(), 0f)
        // 绘制移动开关
        canvas?.drawPath(switchPath, switchPaint)
        canvas?.restore()
        // Pairs with the first save, undoing the scale, translate and skew.
        canvas?.restore()
    }

    fun isSwitchOn() = isSwitchOn

    /**
     * Called on every real state change from setStatus and on every setEnabled call.
     */
    interface CommonSwitchListener {
        fun onSwitchStatusChanged(view: CommonSwitch, isSwitchOn: Boolean, fromUser: Boolean)
        fun onSwitchEnableChanged(view: CommonSwitch, isEnable: Boolean)
    }

    var mListener: OnSwitchChangeListener? = null

    /**
     * Called only after a tap toggles the switch, not from setStatus called in code.
     */
    public interface OnSwitchChangeListener {
        fun switchChange(isChecked: Boolean)
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener) {
        mListener = listener
    }
}
