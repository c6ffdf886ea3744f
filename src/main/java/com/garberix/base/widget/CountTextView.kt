package com.garberix.base.widget

import android.content.Context
import android.os.CountDownTimer
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A countdown text: after [startCount] it shows the whole seconds left ("3s", "2s", "1s") and
 * tells its listener when the count reaches zero.
 */
class CountTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface OnCountCompleteListener {
        fun complete()
    }

    private var countDownTimer: CountDownTimer? = null
    private var listener: OnCountCompleteListener? = null

    /**
     * null removes the listener.
     */
    fun setOnCountCompleteListener(listener: OnCountCompleteListener?) {
        this.listener = listener
    }

    fun startCount() {
        // A new start replaces a running count, so the listener fires once per count.
        countDownTimer?.cancel()
        // Ticks about once a second over COUNT_TIME; e.g. 2990 ms left shows 3s, 1000 ms shows 1s.
        countDownTimer = object : CountDownTimer(COUNT_TIME, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the first tick shows the full count and the last one 1s.
                text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                // Cleared before the listener runs, so a startCount called from complete() keeps
                // its new timer.
                countDownTimer = null
                listener?.complete()
            }
        }.start()
    }

    /**
     * A view taken off the screen stops counting, so the listener is not called for a page that
     * is gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A cancelled timer never reaches onFinish, so complete() is not called.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    companion object {
        // Length of the count in ms.
        private const val COUNT_TIME = 3000L
    }
}
