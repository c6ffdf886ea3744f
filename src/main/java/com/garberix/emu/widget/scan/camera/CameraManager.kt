package com.garberix.emu.widget.scan.camera

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder
import com.google.zxing.PlanarYUVLuminanceSource
import java.io.IOException

/**
 * Drives the back camera for the scanner (held upright): opens it on a surface, hands single
 * preview frames to the decoder, switches the torch, and tells where the scan frame lies on
 * screen and in the frames.
 */
class CameraManager(private val activity: Activity) {

    private var camera: Camera? = null
    private var previewing = false
    private var torch = false

    // the preview size in the camera's own (landscape) orientation
    private var previewSize: Point? = null
    private var framingRect: Rect? = null

    private var previewHandler: Handler? = null
    private var previewMessage = 0

    val isOpen: Boolean
        get() = camera != null

    @Throws(IOException::class)
    fun openDriver(holder: SurfaceHolder) {
        // An open camera is reused. Camera.open() returns null when there is no back camera.
        val theCamera = camera ?: (Camera.open() ?: throw IOException("no back camera"))
        camera = theCamera
        val parameters = theCamera.parameters
        val screen = screenSize()
        // the preview size whose turned shape is closest to the screen's
        val best = parameters.supportedPreviewSizes?.minByOrNull {
            // Preview sizes are landscape, so width/height is compared with screen height/width.
            // E.g. a 1080x1920 screen (1.78) prefers 1280x720 over 640x480.
            Math.abs(it.width.toFloat() / it.height - screen.y.toFloat() / screen.x)
        }
        // With no size list, the camera's default stays.
        if (best != null) parameters.setPreviewSize(best.width, best.height)
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        theCamera.parameters = parameters
        // Read back after setting, so previewSize holds what the camera reports rather than what
        // was asked.
        val size = theCamera.parameters.previewSize
        previewSize = Point(size.width, size.height)
        // Only the shown preview turns upright. Frames given to callbacks stay landscape.
        theCamera.setDisplayOrientation(90)
        theCamera.setPreviewDisplay(holder)
    }

    /**
     * Closes the camera for good.
     */
    fun releaseFree() {
        val theCamera = camera ?: return
        // The torch state resets, so the next switch turns it on.
        stopPreview()
        theCamera.release()
        camera = null
        torch = false
    }

    fun startPreview() {
        val theCamera = camera ?: return
        if (!previewing) {
            theCamera.startPreview()
            previewing = true
        }
    }

    fun stopPreview() {
        val theCamera = camera ?: return
        if (previewing) {
            // No frame is delivered after the stop.
            theCamera.setOneShotPreviewCallback(null)
            theCamera.stopPreview()
            previewing = false
        }
        // A waiting handler is dropped even if no preview was running.
        previewHandler = null
    }

    /**
     * Turns the torch on or off and tells the handler: 8 on, 9 off.
     */
    fun switchFlashLight(handler: Handler?) {
        val theCamera = camera ?: return
        val parameters = theCamera.parameters
        torch = !torch
        parameters.flashMode = if (torch) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        theCamera.parameters = parameters
        handler?.sendEmptyMessage(if (torch) 8 else 9)
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2.
     */
    fun requestPreviewFrame(handler: Handler?, what: Int) {
        val theCamera = camera ?: return
        // Without a running preview the one-shot callback would never fire.
        if (!previewing) return
        previewHandler = handler
        previewMessage = what
        theCamera.setOneShotPreviewCallback { data, _ ->
            val size = previewSize
            val target = previewHandler
            if (target != null && size != null) {
                // arg1 and arg2 are the landscape width and height, the layout of data.
                target.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget()
                // Cleared so a frame arriving later is not sent; a new request sets it again.
                previewHandler = null
            }
        }
    }

    /**
     * The scan frame on screen: a centred square of 5/8 the narrower side.
     */
    fun getFramingRect(): Rect {
        // Computed on the first call from the screen size, then kept.
        framingRect?.let { return it }
        val screen = screenSize()
        // E.g. a 1080x1920 screen gives side 675, left 202, top 622.
        val side = Math.min(screen.x, screen.y) * 5 / 8
        val left = (screen.x - side) / 2
        val top = (screen.y - side) / 2
        return Rect(left, top, left + side, top + side).also { framingRect = it }
    }

    /**
     * The scan frame in an upright frame (the preview turned a quarter), or null before the
     * camera has a preview size.
     */
    fun getFramingRectInPreview(): Rect? {
        val size = previewSize ?: return null
        val screen = screenSize()
        val rect = Rect(getFramingRect())
        // upright, the frame is size.y wide and size.x high
        rect.left = rect.left * size.y / screen.x
        rect.right = rect.right * size.y / screen.x
        rect.top = rect.top * size.x / screen.y
        rect.bottom = rect.bottom * size.x / screen.y
        return rect
    }

    /**
     * The part of an upright frame inside the scan frame, for the decoder.
     */
    fun buildLuminanceSource(data: ByteArray, width: Int, height: Int): PlanarYUVLuminanceSource? {
        val rect = getFramingRectInPreview() ?: return null
        // A frame smaller than the rect gets no source; the crop would otherwise throw.
        if (rect.right > width || rect.bottom > height) return null
        return PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false)
    }

    private fun screenSize(): Point {
        val metrics = activity.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
