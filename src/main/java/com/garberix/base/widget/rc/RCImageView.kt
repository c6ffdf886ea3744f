package com.garberix.base.widget.rc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView clipped to rounded corners of [setRadius] px, or to a circle when [roundAsCircle]
 * is set (the circle wins over the radius). With neither it draws as a plain ImageView.
 */
class RCImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var roundAsCircle: Boolean = false
        set(value) {
            // A change redraws at once, so the new shape shows without another call.
            field = value
            invalidate()
        }

    private var radius: Int = 0
    private val clipPath = Path()
    private val bounds = RectF()

    fun setRadius(radius: Int) {
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing to clip: the path and the save/restore are skipped.
        if (!roundAsCircle && radius <= 0) {
            super.onDraw(canvas)
            return
        }
        // Rebuilt on every draw from the current size, so a resize needs no extra call.
        clipPath.reset()
        // The bounds cover the whole view, padding included; e.g. 100 x 60 gives a circle of
        // radius 30 at (50, 30).
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        if (roundAsCircle) {
            // The largest circle centred in the view.
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(width, height) / 2f, Path.Direction.CW)
        } else {
            clipPath.addRoundRect(bounds, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        }
        // Restored after the image is drawn, so later drawing on this canvas is not clipped.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
