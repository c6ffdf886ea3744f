/*
 * A RelativeLayout that clips its children to an outline built from four corner sizes and can draw
 * a stroke along it. The outline is either eight-sided, with corners cut at 45 degrees, or
 * four-pointed, with corners pulled in along the top and bottom edges. The path is rebuilt on each
 * size change, and dispatchDraw then clips the children to it through an offscreen layer. Focus
 * changes switch the stroke between a normal and a checked colour unless isCheck(false) has turned
 * this off.
 */
package com.garberix.control.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import com.garberix.control.R

open class ShapeRelativeLayout : RelativeLayout {
  private var mPaint: Paint? = null

  /**
   * These defaults hold only without attributes; with attributes, any corner not given becomes
   * defValue, 0.
   */
  private var leftTop = 0f
  private var leftBottom = 100f
  private var rightTop = 100f
  private var rightBottom = 0f

  private var isPolygon = true

  private var mStrokeWidth: Int = 0      //边框宽度
  private var mStrokeNormalColor: Int = 0  //边框正常颜色
  private var mStrokeCheckColor: Int = 0  //边框选中颜色
  private var mStrokeColor: Int = 0    //设置的最后的边框颜色
  private var mLayer: RectF? = null
  private var mClipPath: Path? = null

  private var mAreaRegion: Region? = null
  private var mWidth: Int = 0
  private var mHeight: Int = 0

  private var defValue = 0 //默认值

  constructor(context: Context) : this(context = context, attrs = null, defStyleAttr = 0)

  constructor(context: Context, attrs: AttributeSet?) : this(context = context, attrs = attrs, defStyleAttr = 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    init(attrs)
  }

  private fun init(attrs: AttributeSet?) {
    attrs?.let {
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeRelativeLayout)
      leftTop = typedArray.getDimensionPixelSize(R.styleable.ShapeRelativeLayout_shape_left_top, defValue).toFloat()
      leftBottom = typedArray.getDimensionPixelSize(R.styleable.ShapeRelativeLayout_shape_left_bottom, defValue).toFloat()
      rightTop = typedArray.getDimensionPixelSize(R.styleable.ShapeRelativeLayout_shape_right_top, defValue).toFloat()
      rightBottom = typedArray.getDimensionPixelSize(R.styleable.ShapeRelativeLayout_shape_right_bottom, defValue).toFloat()

      // A missing stroke width gives 0, which skips the stroke entirely, and missing colours are
      // transparent.
      mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.ShapeRelativeLayout_shape_stroke_width, defValue)
      mStrokeNormalColor = typedArray.getColor(R.styleable.ShapeRelativeLayout_shape_stroke_color, defValue)
      mStrokeCheckColor = typedArray.getColor(R.styleable.ShapeRelativeLayout_shape_stroke_check_color, defValue)
      mStrokeColor = mStrokeNormalColor
      isPolygon = typedArray.getBoolean(R.styleable.ShapeRelativeLayout_shape_is_polygon, true)
      //避免重复回收
      typedArray.recycle()
    }

    mLayer = RectF()
    mClipPath = Path()
    mAreaRegion = Region()
    mPaint = Paint()
  }

  private fun onSizeChanged(view: View, w: Int, h: Int) {
    mLayer?.set(0f, 0f, w.toFloat(), h.toFloat())
    //在宽高变化的时候更新区域
    refreshRegion(view)
  }

  fun setStrokeColor(color: Int) {
    mStrokeColor = color
    invalidate()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    mWidth = width
    mHeight = height
    onSizeChanged(this, mWidth, mHeight)
  }

  override fun dispatchDraw(canvas: Canvas) {
    //开启透明新图层 最后混合模式控制
    canvas.saveLayer(mLayer, null, Canvas.ALL_SAVE_FLAG)
    super.dispatchDraw(canvas)
    onClipDraw(canvas)
    canvas.restore()
  }

  private fun refreshRegion(view: View) {
    if (mLayer == null) {
      return
    }

    val width: Int = mLayer!!.width().toInt()
    val height: Int = mLayer!!.height().toInt()
    val rect = RectF()
    rect.let {
      rect.left = view.paddingLeft.toFloat()
      rect.top = view.paddingTop.toFloat()
      rect.right = (width - view.paddingRight).toFloat()
      rect.bottom = (height - view.paddingBottom).toFloat()
    }
    mClipPath?.reset()
    mPaint?.reset()

    if (isPolygon) {
      // Example: with leftTop 10 on a 100 by 50 view the path starts at (10,0) and drops to
      // (0,10), cutting 10 px off both edges at the top-left corner; each other value cuts its own
      // corner the same way.
      mClipPath?.moveTo(leftTop, 0f)
      mClipPath?.lineTo(0f, leftTop)
      mClipPath?.lineTo(0f, mHeight - leftBottom)
      mClipPath?.lineTo(leftBottom, mHeight.toFloat())

      mClipPath?.lineTo(mWidth - rightBottom, mHeight.toFloat())
      mClipPath?.lineTo(mWidth.toFloat(), mHeight - rightBottom)
      mClipPath?.lineTo(mWidth.toFloat(), rightTop)
      mClipPath?.lineTo(mWidth - rightTop, 0f)
    } else {
      // Each value moves its corner inwards along the top or bottom edge, so leftTop 20 with the
      // rest 0 gives a left side sloping from (20,0) down to (0,h).
      mClipPath?.moveTo(leftTop, 0f)
      mClipPath?.lineTo(leftBottom, mHeight.toFloat())
      mClipPath?.lineTo(mWidth - rightBottom, mHeight.toFloat())
      mClipPath?.lineTo(mWidth - rightTop, 0f)
    }

    mClipPath?.close()

    // The region built from the path is limited to the view minus its padding.
    val region = Region(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
    mAreaRegion?.setPath(mClipPath, region)
  }

  private fun onClipDraw(canvas: Canvas) {
    if (mStrokeWidth > 0) { //不需要描边，就无需处理
      // The stroke is twice the set width and centred on the path; the outer half is erased by the
      // clip below, leaving mStrokeWidth visible inside. Clearing the band first keeps a
      // translucent stroke colour from showing the children through it.
      mPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
      mPaint?.color = Color.WHITE
      mPaint?.strokeWidth = (mStrokeWidth * 2).toFloat()
      mPaint?.style = Paint.Style.STROKE
      canvas.drawPath(mClipPath, mPaint)

      mPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
      mPaint?.color = mStrokeColor
      mPaint?.style = Paint.Style.STROKE
      canvas.drawPath(mClipPath, mPaint)
    }

    mPaint?.color = Color.WHITE
    mPaint?.style = Paint.Style.FILL
    // Both branches keep only the pixels inside the path: older versions keep the layer where the
    // filled path lies, newer ones erase the full rectangle minus the path.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
      mPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
      canvas.drawPath(mClipPath, mPaint)
    } else {
      mPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
      val path = Path()
      path.addRect(0f, 0f, mLayer!!.width().toInt().toFloat(), mLayer!!.height().toInt().toFloat(), Path.Direction.CW)
      path.op(mClipPath, Path.Op.DIFFERENCE)
      canvas.drawPath(path, mPaint)
    }
  }

  private var hasCheck = true

  open fun checkLayout(isChecked: Boolean) {
    Log.e("hasCheck", "hasCheck: $hasCheck    $tag")
    if (hasCheck) {
      // Any colour set through setStrokeColor is replaced here on the next focus change.
      mStrokeColor = if (isChecked) {
        mStrokeCheckColor
      } else {
        mStrokeNormalColor
      }
      invalidate()
    }
  }

  fun isCheck(isCheck: Boolean) {
    hasCheck = isCheck
  }

  override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    checkLayout(gainFocus)
  }
}
