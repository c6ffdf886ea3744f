/*
 * Contracts for a QR-scan screen. The view supplies the surface holder and viewfinder, takes the
 * camera manager, and shows decoded QRBean results and the flash state. The presenter follows
 * lifecycle, click and activity-result events.
 */
package com.garberix.emu.room.model

import android.content.Intent
import android.view.SurfaceHolder
import android.view.View
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.widget.scan.OnScanHandlerListener
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.view.ViewfinderView

class GameScanModel {

    interface Model : View.OnClickListener {

        fun init()

        fun drawViewfinder()

        fun resultDecode(qrBean: QRBean?)

        fun switchFlashImg(flashState: Int)

        fun getViewfinderView(): ViewfinderView?

        fun getHolder(): SurfaceHolder?

        fun setCameraManager(cameraManager: CameraManager?)

        fun backFinish()
    }

    /**
     * Because this interface extends SurfaceHolder.Callback and OnScanHandlerListener, the
     * presenter itself is notified of surface changes and scan events.
     */
    interface Presenter : SurfaceHolder.Callback, OnScanHandlerListener {

        fun init(model: Model?)

        fun resume()

        fun pause()

        fun destroy()

        fun handlerClick(view: View?)

        fun handlerActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    }
}
