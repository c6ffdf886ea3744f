package com.garberix.control.slid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.garberix.control.R

/**
 * Vertical letter index (A to Z, then #) along the right edge of the view, the letters spread
 * evenly over its height. A press on the letter column starts a touch: the letter under the finger
 * is highlighted, the letters around it bulge out to the left like a wave, a bubble beside the
 * finger shows the letter, and each new letter is reported through onLetterChange. On release the
 * last letter is reported through scrollComplete and stays selected.
 */
class WaveSideBarView : View {

    interface OnTouchLetterChangeListener {
        fun onLetterChange(letter: String)
        fun scrollComplete(letter: String)
    }

    private val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#")

    private var listener: OnTouchLetterChangeListener? = null

    /**
     * Letter chosen by the last completed touch, -1 for none.
     */
    private var selected = -1

    /**
     * Letter under the finger while touching, -1 when not touching.
     */
    private var touched = -1
    private var touchY = 0f

    /**
     * Sizes follow a 12sp text size. At a 2x density scale that is 24 px, so the column is 60 px
     * wide, the wave 48 px deep and the bubble radius about 43 px.
     */
    private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    private val barWidth = textSize * 2.5f
    private val waveHeight = textSize * 2f
    private val bubbleRadius = textSize * 1.8f

    private val letterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bubbleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textColor: Int
    private val selectedColor: Int

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        textColor = ContextCompat.getColor(context, R.color.side_bar_text)
        selectedColor = ContextCompat.getColor(context, R.color.side_bar_text_selected)
        letterPaint.textSize = textSize
        letterPaint.textAlign = Paint.Align.CENTER
        wavePaint.color = ContextCompat.getColor(context, R.color.side_bar_wave)
        bubbleTextPaint.color = ContextCompat.getColor(context, R.color.side_bar_wave_text)
        bubbleTextPaint.textSize = textSize * 1.6f
        bubbleTextPaint.textAlign = Paint.Align.CENTER
    }

    fun setOnTouchLetterChangeListener(listener: OnTouchLetterChangeListener) {
        this.listener = listener
    }

    /**
     * Forgets the selected letter.
     */
    fun reset() {
        selected = -1
        touched = -1
        invalidate()
    }

    /**
     * Ends a touch whose release was taken by someone else, without reporting it; the letter
     * selected before stays.
     */
    fun close() {
        touched = -1
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Presses beside the letter column are left to the views below
                if (event.x < width - barWidth) return false
                touchAt(event.y)
            }
            // A move in a gesture that began off the column is ignored. One that began on it keeps
            // tracking even after the finger leaves the column.
            MotionEvent.ACTION_MOVE -> if (touched != -1) touchAt(event.y)
            MotionEvent.ACTION_UP -> if (touched != -1) {
                selected = touched
                touched = -1
                invalidate()
                listener?.scrollComplete(letters[selected])
            }
            // A cancel ends the touch without scrollComplete and keeps the earlier selection.
            MotionEvent.ACTION_CANCEL -> close()
        }
        // Every event after an accepted down is claimed, so this view keeps the whole gesture.
        return true
    }

    private fun touchAt(y: Float) {
        touchY = y
        val index = letterAt(y)
        // Reported on the first press (touched is -1 then), and afterwards only when the letter
        // changes, not on every move.
        if (index != touched) {
            touched = index
            listener?.onLetterChange(letters[index])
        }
        invalidate()
    }

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom) / letters.size.toFloat()

    /**
     * Clamped, so a finger above the first row or below the last still maps to A or #. Example:
     * 540 px of height without padding gives 20 px rows, and y = 45 gives index 2, "C".
     */
    private fun letterAt(y: Float): Int =
            ((y - paddingTop) / itemHeight()).toInt().coerceIn(0, letters.size - 1)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        val columnX = width - barWidth / 2
        val waveRange = itemHeight * 4
        for (i in letters.indices) {
            val centerY = paddingTop + itemHeight * (i + 0.5f)
            // Letters within four rows of the finger are pushed left, most at the finger
            var x = columnX
            if (touched != -1) {
                val distance = Math.abs(centerY - touchY)
                if (distance < waveRange) {
                    // The shift is waveHeight times cos(distance / range × π/2): full at the
                    // finger and nothing four rows away. Example: with a 48 px wave, a letter two
                    // rows off moves 48 × cos(π/4) ≈ 34 px.
                    x -= (waveHeight * Math.cos(distance / waveRange * Math.PI / 2)).toFloat()
                }
            }
            // While touching, the touched letter is highlighted in place of the selected one.
            val current = if (touched != -1) touched else selected
            letterPaint.color = if (i == current) selectedColor else textColor
            letterPaint.isFakeBoldText = i == current
            // ascent is negative, so this shift puts the middle of the glyph on centerY rather
            // than its baseline.
            canvas.drawText(letters[i], x, centerY - (letterPaint.ascent() + letterPaint.descent()) / 2, letterPaint)
        }
        if (touched != -1) {
            // Placed 1.5 radii left of the deepest bulge, so the bubble clears the letters at the
            // finger.
            val bubbleX = columnX - waveHeight - bubbleRadius * 1.5f
            canvas.drawCircle(bubbleX, touchY, bubbleRadius, wavePaint)
            canvas.drawText(letters[touched], bubbleX,
                    touchY - (bubbleTextPaint.ascent() + bubbleTextPaint.descent()) / 2, bubbleTextPaint)
        }
    }
}
