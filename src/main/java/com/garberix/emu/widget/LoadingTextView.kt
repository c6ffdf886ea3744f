package com.garberix.emu.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * 加载中文字: shows its text followed by one to three dots that step on at a fixed interval while
 * started, e.g. "正在连接热点." then ".." then "..." and round again.
 */
class LoadingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** The text the dots are appended to; setText while running changes it for the next step. */
    private var baseText: String = text?.toString() ?: ""

    private var dots = 0

    private var interval = 0L

    private val step = object : Runnable {
        override fun run() {
            // This cycles 1, 2, 3, 1, so after start resets dots to 0 the first step shows one
            // dot.
            dots = dots % 3 + 1
            show()
            postDelayed(this, interval)
        }
    }

    fun setText(text: String?) {
        baseText = text ?: ""
        show()
    }

    private fun show() {
        super.setText(baseText + ".".repeat(dots))
    }

    /**
     * Starts (or restarts) the dots, one step every [interval] ms.
     */
    fun start(interval: Long) {
        // Removing first keeps a repeated start from running two loops at once.
        removeCallbacks(step)
        this.interval = interval
        dots = 0
        // This runs the first step at once, showing one dot and posting the next.
        step.run()
    }

    /**
     * Stops the dots and leaves the plain text.
     */
    fun stop() {
        removeCallbacks(step)
        dots = 0
        show()
    }
}
