/*
 * Decodes a barcode from an image file on its own thread and reports through a DecodeImgCallback.
 * It first reads only the image bounds to pick a subsampling factor, then decodes the scaled
 * bitmap. It wraps the bitmap in a BitmapLuminanceSource and runs a MultiFormatReader limited to
 * one-dimensional, QR and Data Matrix formats. An empty path returns silently without any
 * callback.
 */
package com.garberix.emu.widget.scan.decode

import android.graphics.BitmapFactory
import android.text.TextUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

import java.util.Hashtable
import java.util.Vector

class DecodeImgThread(private val imgPath: String?, private val callback: DecodeImgCallback) : Thread() {

    override fun run() {
        super.run()
        if (TextUtils.isEmpty(imgPath) || callback == null) {
            return
        }

        val options = BitmapFactory.Options()
        // The bounds-only pass fills outHeight without allocating pixels; the flag is turned off
        // again before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imgPath, options)
        options.inJustDecodeBounds = false
        // Example: outHeight 1000 gives 2.5, truncated to 2; outHeight 300 gives 0, which is
        // raised to 1.
        var sampleSize = (options.outHeight / 400f).toInt()
        if (sampleSize <= 0) {
            sampleSize = 1
        }
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(imgPath, options)
        // A file that cannot be decoded as an image reports failure here.
        if (bitmap == null) {
            callback.onImageDecodeFailed()
            return
        }
        val multiFormatReader = MultiFormatReader()
        var result: Result? = null
        val hints = Hashtable<DecodeHintType, Any>(2)
        val decodeFormats = Vector<BarcodeFormat>()
        // The vector was just created, so this branch runs every time.
        if (decodeFormats.isEmpty()) {
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS)
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS)
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS)
        }
        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        hints[DecodeHintType.CHARACTER_SET] = "UTF8"
        multiFormatReader.setHints(hints)
        try {
            // Any exception, including not finding a code, is printed and leaves result null.
            result = multiFormatReader.decodeWithState(BinaryBitmap(HybridBinarizer(BitmapLuminanceSource(bitmap))))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The callback is invoked on this worker thread, not on the main thread.
        if (result != null) {
            if (callback != null) {
                callback.onImageDecodeSuccess(result)
            }
        } else {
            if (callback != null) {
                callback.onImageDecodeFailed()
            }
        }
    }
}
