/*
 * Adapts an Android Bitmap to the ZXing LuminanceSource interface: the constructor reads every
 * pixel once into a flat byte array, and both accessors serve from that cached array.
 */
package com.garberix.emu.widget.scan.decode

import android.graphics.Bitmap

import com.google.zxing.LuminanceSource

/**
 * This LuminanceSource implementation is meant for Bitmap data
 */
class BitmapLuminanceSource
/**
 * Initialize this source with a [Bitmap]
 */
(bitmap: Bitmap) : LuminanceSource(bitmap.width, bitmap.height) {

    private val bitmapPixels = ByteArray(bitmap.width * bitmap.height)

    init {

        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val pixelSize = pixels.size
        for (i in 0 until pixelSize) {
            // Int.toByte keeps only the lowest 8 bits of each packed ARGB pixel, giving one byte
            // per pixel in row-major order.
            bitmapPixels[i] = pixels[i].toByte()
        }
    }

    override fun getMatrix(): ByteArray = bitmapPixels

    override fun getRow(y: Int, row: ByteArray): ByteArray? {
        // Row y starts at offset y * width, and the passed row array must hold at least width
        // bytes or arraycopy throws.
        System.arraycopy(bitmapPixels, y * width, row, 0, width)
        return row
    }

}
