package com.garberix.emu.widget.scan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.zxing.ResultPoint
import com.garberix.emu.widget.scan.camera.CameraManager

/**
 * Drawn over the camera preview: dims everything outside the scan frame, outlines the frame, runs
 * a scan line through it and shows the points the decoder has found.
 */
class ViewfinderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var cameraManager: CameraManager? = null
    private var lineTop = 0

    // points found since the last frame was drawn
    private var possiblePoints = ArrayList<ResultPoint>()

    fun setCameraManager(cameraManager: CameraManager?) {
        this.cameraManager = cameraManager
    }

    fun drawViewfinder() {
        invalidate()
    }

    fun addPossibleResultPoint(point: ResultPoint) {
        // Called from the decoder side rather than from drawing; the lock guards the swap in
        // onDraw.
        synchronized(this) {
            possiblePoints.add(point)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val manager = cameraManager ?: return
        val frame = manager.getFramingRect()
        val width = width.toFloat()
        val height = height.toFloat()

        paint.style = Paint.Style.FILL
        paint.color = MASK
        // Four bands around the frame dim the rest without a clipping path.
        canvas.drawRect(0f, 0f, width, frame.top.toFloat(), paint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width, frame.bottom.toFloat(), paint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width, height, paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        paint.color = FRAME
        canvas.drawRect(frame, paint)

        // the scan line moves down the frame and starts over at its top
        lineTop = if (lineTop < frame.top || lineTop >= frame.bottom - LINE) frame.top else lineTop + STEP
        paint.style = Paint.Style.FILL
        canvas.drawRect(frame.left + 8f, lineTop.toFloat(), frame.right - 8f, lineTop + LINE.toFloat(), paint)

        // found points are in frame coordinates of the preview: scale them onto the screen frame
        val previewFrame = manager.getFramingRectInPreview()
        val points: List<ResultPoint>
        synchronized(this) {
            // A fresh list is swapped in, so points found while drawing wait for the next frame.
            points = possiblePoints
            possiblePoints = ArrayList()
        }
        // Before the preview size is known, or on an empty frame, points are dropped rather than
        // divided by zero.
        if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            // E.g. a frame 675 wide on screen and 450 in the preview gives scale 1.5.
            val scaleX = frame.width().toFloat() / previewFrame.width()
            val scaleY = frame.height().toFloat() / previewFrame.height()
            paint.color = POINT
            for (point in points) {
                canvas.drawCircle(frame.left + point.x * scaleX, frame.top + point.y * scaleY, 6f, paint)
            }
        }

        // Redraws only the frame area every 20 ms. The mask outside is not redrawn by this.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom)
    }

    companion object {
        private val MASK = Color.argb(0x60, 0, 0, 0)
        private val FRAME = Color.rgb(0x4C, 0xAF, 0x50)
        private val POINT = Color.YELLOW
        private const val LINE = 4
        private const val STEP = 6
        private const val ANIMATION_DELAY = 20L
    }
}
