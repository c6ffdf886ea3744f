/*
 * Runs the scan loop on the Looper of the thread that builds it. The constructor starts a
 * DecodeThread and the camera preview, then asks for the first frame. Messages then move the loop:
 * 2 requests another frame, 3 passes a decoded Result to the listener, 6 restarts, 7 returns an
 * intent and finishes, and 8 and 9 update the flash icon. The state field lets
 * restartPreviewAndDecode request frames only after a SUCCESS, and quitSynchronously ends the
 * loop.
 */
package com.garberix.emu.widget.scan

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message

import com.google.zxing.Result
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.decode.DecodeThread
import com.garberix.emu.widget.scan.view.ViewfinderResultPointCallback

class ScanHandler() : Handler() {

    private var listener: OnScanHandlerListener? = null
    private var decodeThread: DecodeThread? = null
    private var cameraManager: CameraManager? = null

    private enum class State {
        PREVIEW, SUCCESS, DONE
    }

    private var state: State? = null

    constructor(scanListener: OnScanHandlerListener, manager: CameraManager?) : this() {
        listener = scanListener
        decodeThread = DecodeThread(listener,
                ViewfinderResultPointCallback(listener?.getViewfinderView()))
        decodeThread?.start()
        // SUCCESS here lets the guard in restartPreviewAndDecode pass, so the first frame is
        // requested.
        state = State.SUCCESS
        cameraManager = manager
        cameraManager?.startPreview()
        restartPreviewAndDecode()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            // Ask the decode thread for another preview frame
            2 -> {
                state = State.PREVIEW
                cameraManager?.requestPreviewFrame(decodeThread?.getHandler(), 1)
            }
            // A barcode was decoded
            3 -> {
                state = State.SUCCESS
                listener?.handleDecode(message.obj as Result)
            }
            6 ->
                restartPreviewAndDecode()
            // Hand the result intent back and close the scanner
            7 -> {
                listener?.resultIntent(Activity.RESULT_OK, message.obj as Intent)
                listener?.backFinish()
            }
            // Flash light state changed
            8 -> listener?.switchFlashImg(8)
            9 -> listener?.switchFlashImg(9)
            else -> {
            }
        }
    }

    fun quitSynchronously() {
        state = State.DONE
        cameraManager?.stopPreview()
        // Tell the decode thread to quit
        Message.obtain(decodeThread?.getHandler(), 5).sendToTarget()
        try {
            // Waits at most 500 ms; an interrupt is only logged, so the call returns either way.
            decodeThread?.join(500L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Drops queued results and frame requests so none reach the listener after shutdown.
        removeMessages(3)
        removeMessages(2)
    }

    private fun restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW
            cameraManager?.requestPreviewFrame(decodeThread?.getHandler(),
                    1)
            listener?.drawViewfinder()
        }
    }

}
