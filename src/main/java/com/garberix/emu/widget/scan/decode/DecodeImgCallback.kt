package com.garberix.emu.widget.scan.decode

import com.google.zxing.Result

/**
 * Callback contract for decoding a still image: exactly one method reports success or failure.
 */
interface DecodeImgCallback {

    fun onImageDecodeSuccess(result: Result)

    fun onImageDecodeFailed()
}
