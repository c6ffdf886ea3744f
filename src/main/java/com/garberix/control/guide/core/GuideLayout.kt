/*
 * The constructor builds the page once: it inflates the page's layout as the only child and wires
 * the dismissing taps to controller.remove(), which takes this view away and shows the next page.
 * onDraw paints the shadow and cuts the holes. Children are drawn after onDraw, so the page's
 * layout stays above the shadow.
 */
package com.garberix.control.guide.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.garberix.control.R
import com.garberix.control.guide.model.GuidePage

/**
 * One guide page on screen: dims everything except holes around the page's highlighted views, and
 * carries the page's layout on top. It takes every touch, so the screen below stays untouched
 * while the guide shows.
 */
@SuppressLint("ViewConstructor")
class GuideLayout(context: Context, private val page: GuidePage, private val controller: Controller) : FrameLayout(context) {

    private val shadowColor = ContextCompat.getColor(context, R.color.guide_shadow)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val padding = 8 * resources.displayMetrics.density
    private val hole = RectF()

    init {
        // FrameLayout skips onDraw unless this is cleared, so without it no shadow would appear.
        setWillNotDraw(false)
        isClickable = true
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        if (page.isEverywhereCancelable()) {
            setOnClickListener { controller.remove() }
        }
        if (page.getLayoutRes() != 0) {
            val view = LayoutInflater.from(context).inflate(page.getLayoutRes(), this, false)
            addView(view)
            for (id in page.getClickToDismissIds()) {
                // Ids that are not in the layout are skipped.
                view.findViewById<View>(id)?.setOnClickListener { controller.remove() }
            }
            page.getOnLayoutInflatedListener()?.onLayoutInflated(view, controller)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An offscreen layer, so CLEAR erases only the shadow drawn into it before the layer is
        // composited over the screen.
        val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawColor(shadowColor)
        val own = IntArray(2)
        getLocationInWindow(own)
        val location = IntArray(2)
        for (view in page.getHighLights()) {
            view.getLocationInWindow(location)
            // Window positions minus this view's own give view-relative coordinates. For example,
            // a view at (100, 300) with the guide at (0, 72) gives (100, 228) before padding.
            val left = (location[0] - own[0]).toFloat()
            val top = (location[1] - own[1]).toFloat()
            hole.set(left - padding, top - padding, left + view.width + padding, top + view.height + padding)
            canvas.drawRoundRect(hole, padding, padding, clearPaint)
        }
        canvas.restoreToCount(saved)
    }
}
