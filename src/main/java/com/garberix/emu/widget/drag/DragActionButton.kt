package com.garberix.emu.widget.drag

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Floating menu button of the game screen. It can be dragged anywhere inside its parent, and a
 * touch that does not drag is a tap, reported through onDrag. Once alive, it tucks half behind the
 * nearer side edge after a few idle seconds, dimmed, and reports onHide(true); the next touch
 * brings it back out and reports onHide(false).
 */
class DragActionButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val TUCK_DELAY = 3000L
        private const val TUCKED_ALPHA = 0.5f
    }

    interface OnDragClickListener {
        fun onDrag(v: View)
        fun onHide(isHide: Boolean)
    }

    private var listener: OnDragClickListener? = null
    /**
     * Moves that stay within this many pixels of the down point still count as a tap, not a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    private var isAlive = false
    private var isTucked = false
    /**
     * A single instance, so removeCallbacks can cancel whichever tuck was posted earlier.
     */
    private val tuckTask = Runnable { tuck() }

    fun setOnDragClickListener(listener: OnDragClickListener?) {
        this.listener = listener
    }

    /**
     * Fades the button in: fully opaque, or dimmed while it is tucked.
     */
    fun show() {
        visibility = View.VISIBLE
        // A tucked button comes back dimmed, not fully opaque.
        animate().alpha(if (isTucked) TUCKED_ALPHA else 1f).setDuration(200).start()
    }

    /**
     * Fades the button out; while invisible it takes no touches.
     */
    fun hide() {
        // Otherwise a pending tuck could slide the hidden button and report onHide(true) while
        // nothing is shown.
        removeCallbacks(tuckTask)
        animate().alpha(0f).setDuration(200).withEndAction { visibility = View.INVISIBLE }.start()
    }

    /**
     * Called when the game has loaded: from then on the button tucks itself away when left idle.
     */
    fun alive() {
        isAlive = true
        scheduleTuck()
    }

    private fun scheduleTuck() {
        // Only one tuck is ever queued, and the idle time restarts from now.
        removeCallbacks(tuckTask)
        // Before alive() nothing is posted, so the button never tucks.
        if (isAlive) postDelayed(tuckTask, TUCK_DELAY)
    }

    private fun tuck() {
        val parentView = parent as? View ?: return
        // A repeated tuck leaves the button in place and reports onHide(true) only once.
        if (isTucked) return
        isTucked = true
        // Half of the button goes past the side edge nearer to its centre.
        val toX = if (x + width / 2f < parentView.width / 2f) -width / 2f else parentView.width - width / 2f
        animate().x(toX).alpha(TUCKED_ALPHA).setDuration(300).start()
        listener?.onHide(true)
    }

    private fun untuck() {
        if (!isTucked) return
        isTucked = false
        val parentView = parent as View
        // Brings the half-hidden button fully back inside the parent. Alpha jumps to 1 because the
        // slide was just cancelled.
        x = x.coerceIn(0f, (parentView.width - width).toFloat())
        alpha = 1f
        listener?.onHide(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(tuckTask)
                // Stops a running tuck slide so it cannot move the button after the touch sets x.
                animate().cancel()
                untuck()
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates, because the view moves under the finger and its local
                // coordinates would shift with it.
                if (!dragging && (Math.abs(event.rawX - downX) > touchSlop || Math.abs(event.rawY - downY) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    val parentView = parent as View
                    x = (x + event.rawX - lastX).coerceIn(0f, (parentView.width - width).toFloat())
                    y = (y + event.rawY - lastY).coerceIn(0f, (parentView.height - height).toFloat())
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            MotionEvent.ACTION_UP -> {
                // Only a touch that never went past the slop is a tap.
                if (!dragging) listener?.onDrag(this)
                scheduleTuck()
            }
            // A cancelled touch is not a tap but still restarts the idle time.
            MotionEvent.ACTION_CANCEL -> scheduleTuck()
        }
        return true
    }
}
