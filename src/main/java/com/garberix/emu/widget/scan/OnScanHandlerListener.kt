/*
 * Callback contract a scan screen fulfils for ScanHandler: it supplies viewfinder and camera, and
 * receives decoded results, redraw requests, result intents, finishing and flash-icon changes.
 */
package com.garberix.emu.widget.scan

import android.content.Intent
import android.os.Handler

import com.google.zxing.Result
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.view.ViewfinderView

interface OnScanHandlerListener {
    fun getViewfinderView(): ViewfinderView?

    fun getHandler(): Handler?
    fun getCameraManager(): CameraManager?

    fun handleDecode(result: Result?)
    fun drawViewfinder()
    fun resultIntent(code: Int, data: Intent)
    fun backFinish()
    fun switchFlashImg(flag: Int)

}
