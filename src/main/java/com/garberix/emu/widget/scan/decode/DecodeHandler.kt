/*
 * Runs camera preview frames through ZXing on the looper thread it is bound to. A message with
 * what 1 carries a frame in obj with its width and height in arg1 and arg2. The frame is rotated,
 * wrapped by the listener's camera manager, and decoded. The outcome goes to the listener's
 * handler as message 3 with the Result or as message 2 on failure. Message 5 stops the handler and
 * quits its looper.
 */
package com.garberix.emu.widget.scan.decode

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.garberix.emu.widget.scan.OnScanHandlerListener

class DecodeHandler : Handler {

    private val multiFormatReader: MultiFormatReader = MultiFormatReader()
    /**
     * Once cleared by a quit request, every later message is dropped unprocessed.
     */
    private var running = true
    private var listener: OnScanHandlerListener? = null

    constructor() : super() {
    }

    constructor(listener: OnScanHandlerListener?, hints: Map<DecodeHintType, Any>?) : this() {
        multiFormatReader.setHints(hints)
        this.listener = listener
    }

    override fun handleMessage(message: Message) {
        if (!running) {
            return
        }

        when (message.what) {
            // decode request
            1 -> decode(message.obj as ByteArray, message.arg1, message.arg2)

            // quit request
            5 -> {
                running = false
                // The handler must be running on a thread that has a looper, or the non-null
                // assertion throws.
                Looper.myLooper()!!.quit()
            }
        }
    }

    /**
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        var rawResult: Result? = null

        // Rotate the frame by 90 degrees, swapping width and height.
        val rotatedData = ByteArray(data.size)
        for (y in 0 until height) {
            for (x in 0 until width)
                // Only the first width * height luminance bytes are moved. Example: width 4,
                // height 3, pixel (x=1, y=0) lands at 1*3+3-0-1 = 5, so the output is width rows
                // of height bytes.
                rotatedData[x * height + height - y - 1] = data[x + y * width]
        }

        var source: PlanarYUVLuminanceSource? = null
        // Width and height are passed swapped to match the rotated layout; without a camera
        // manager, source stays null and the frame counts as failed.
        listener?.getCameraManager()?.let {
            source = it.buildLuminanceSource(rotatedData, height, width)
        }

        source?.run {
            val bitmap = BinaryBitmap(HybridBinarizer(this))

            try {
                rawResult = multiFormatReader.decodeWithState(bitmap)
            } catch (re: ReaderException) {
                re.printStackTrace()
            } finally {
                // Reset runs whether or not decoding threw, so state kept by decodeWithState never
                // carries into the next frame.
                multiFormatReader.reset()
            }
        }

        val handler = listener?.getHandler()
        // A failure message goes out when no result was found; a found result with no handler
        // sends nothing.
        rawResult?.let {
            handler?.let {
                // decode succeeded
                Message.obtain(it, 3, rawResult).sendToTarget()
            }
        } ?: handler?.let {
            // decode failed
            Message.obtain(it, 2).sendToTarget()
        }
    }
}
