package com.garberix.emu.widget.scan.encode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Makes QR code images.
 */
object CodeCreator {

    /**
     * A black on white QR code of the content, w by h pixels, with the logo (if any) in its
     * centre at a fifth of its width; null if the content cannot be encoded.
     */
    fun createQRCode(content: String, w: Int, h: Int, logo: Bitmap?): Bitmap? {
        val hints = HashMap<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // the highest level still reads with the logo covering the centre
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        // A quiet zone of one module instead of the writer's default, so the code fills more of
        // the image.
        hints[EncodeHintType.MARGIN] = 1
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints)
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                // The writer scales the matrix to w by h, so each pixel reads one bit.
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        if (logo != null) {
            // E.g. w = h = 500 gives a 100 px logo square at 200,200.
            val side = w / 5
            val left = (w - side) / 2
            val top = (h - side) / 2
            // A null source rect scales the whole logo into the square, whatever its shape.
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + side, top + side), null)
        }
        return bitmap
    }
}
