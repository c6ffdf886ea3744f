/*
 * A composite button that inflates view_shape_button into itself, reads text, colours, size and
 * background from XML attributes, and passes them to an inner holder that applies them to a
 * TextView and to the stroke of a ShapeRelativeLayout. The public setters forward straight to that
 * holder, and touches dim the whole button.
 */
package com.garberix.control.shape

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.px2sp
import com.garberix.control.R

class ShapeButton : FrameLayout {

  private var textColor: Int = 0
  private var frameColor: Int = 0
  private var text: String = ""
  private var textSize: Int = 15
  private var background: Int = R.drawable.shape_off

  private var holder: ViewHolder? = null

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    val view = createView(context, R.layout.view_shape_button)
    addView(view)
    holder = ViewHolder(view)
    // Attributes must be read before holder.init below, because init copies these fields into the
    // views; the later setters change the views only and leave the fields as they are. Without
    // attrs the text colour stays 0, fully transparent, while with attrs it defaults to opaque
    // white.
    attrs?.let {
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeButton)
      textColor = typedArray.getColor(R.styleable.ShapeButton_shape_button_text_color, 0xFFFFFFFF.toInt())
      text = typedArray.getString(R.styleable.ShapeButton_shape_button_text) ?: text
      textSize = typedArray.getDimensionPixelSize(R.styleable.ShapeButton_shape_button_text_size, textSize)
      background = typedArray.getResourceId(R.styleable.ShapeButton_shape_button_background, R.drawable.shape_off)
      frameColor = typedArray.getColor(R.styleable.ShapeButton_shape_button_frame_color, 0)
      typedArray.recycle()
    }
    holder?.init()
  }

  fun setText(text: String) {
    holder?.setText(text)
  }

  fun setTextColor(color: Int) {
    holder?.setTextColor(color)
  }

  fun setBackground(resId: Int) {
    holder?.setBackground(resId)
  }

  fun setFrameColor(color: Int) {
    holder?.setFrameColor(color)
  }

  private inner class ViewHolder(view: View) : BaseViewHolder(view) {
    private val tvText: TextView = getView(R.id.tvText)

    /**
     * Throws a cast exception if shapeLayout in the layout is not a ShapeRelativeLayout.
     */
    private val shapeLayout = getView(R.id.shapeLayout) as ShapeRelativeLayout

    @SuppressLint("ClickableViewAccessibility")
    fun init() {
      tvText.text = text
      tvText.setTextColor(textColor)
      // setTextSize with one argument takes sp, so the stored pixel size goes through px2sp first.
      tvText.setTextSize(px2sp(textSize.toFloat()).toFloat())
      tvText.setBackgroundResource(background)
      shapeLayout.setStrokeColor(frameColor)
    }

    fun setText(text: String) {
      tvText.text = text
    }

    fun setTextColor(color: Int) {
      tvText.setTextColor(color)
    }

    fun setBackground(resId: Int) {
      tvText.setBackgroundResource(resId)
    }

    fun setFrameColor(color: Int) {
      shapeLayout.setStrokeColor(color)
    }
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    when (event?.action) {
      // FrameLayout's onTouchEvent returns true only for a clickable or long-clickable view, and
      // only then do the later UP or CANCEL events reach here to restore full opacity.
      MotionEvent.ACTION_DOWN -> alpha = 0.725f
      MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> alpha = 1.0f
    }
    return super.onTouchEvent(event)
  }
}
