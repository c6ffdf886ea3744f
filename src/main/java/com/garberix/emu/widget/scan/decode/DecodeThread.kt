/*
 * Hosts a looper thread that owns a DecodeHandler. Start the thread, then call getHandler to post
 * frames to it. The constructor with a listener prepares hints for one-dimensional, QR and Data
 * Matrix formats, UTF-8 text and a result-point callback. The no-argument constructor leaves the
 * hints empty and the listener null. A latch makes getHandler block until run has built the
 * handler.
 */
package com.garberix.emu.widget.scan.decode

import android.os.Handler
import android.os.Looper

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.ResultPointCallback
import com.garberix.emu.widget.scan.OnScanHandlerListener

import java.util.Hashtable
import java.util.Vector
import java.util.concurrent.CountDownLatch

class DecodeThread : Thread {

    private var handler: Handler? = null
    private val hints = Hashtable<DecodeHintType, Any>()
    private val decodeFormats = Vector<BarcodeFormat>()

    /**
     * Released once the decode handler has been created on this thread.
     */
    private val handlerInitLatch = CountDownLatch(1)

    private var listener: OnScanHandlerListener? = null

    constructor()

    constructor(listener: OnScanHandlerListener?, resultPointCallback: ResultPointCallback) {
        this.listener = listener
        decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS)
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS)
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS)
        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = resultPointCallback
    }

    /**
     * Blocks until run has counted the latch down, so calling it before the thread is started
     * waits indefinitely; an interrupt ends the wait early and may return null.
     */
    fun getHandler(): Handler? {
        try {
            handlerInitLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return handler
    }

    override fun run() {
        // The looper must be prepared before DecodeHandler is built so the handler binds to this
        // thread.
        Looper.prepare()
        handler = DecodeHandler(listener, hints)
        // Released only after the handler field is assigned, so waiters in getHandler see the
        // handler.
        handlerInitLatch.countDown()
        // Blocks here dispatching messages until the handler's quit request stops the looper.
        Looper.loop()
    }

}
