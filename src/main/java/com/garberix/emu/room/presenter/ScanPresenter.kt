/*
 * Runs the QR scan screen. It ties the camera, decode handler, beeper and inactivity timer to the
 * activity lifecycle, decodes a code from the camera or an album image, and joins the Wi-Fi
 * network described by the code. resume creates a fresh CameraManager. It opens the camera at once
 * if the surface exists, or otherwise registers for surfaceCreated to do it; pause quits the
 * handler and frees the camera. Each decoded Result goes through handleDecode, which parses it
 * into a QRBean, passes it to the model, and connects once permissions pass. init registers a
 * Wi-Fi receiver that destroy unregisters.
 */
package com.garberix.emu.room.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast
import com.google.zxing.Result
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.common.BasePresenter
import com.garberix.base.constant.Config
import com.garberix.base.manager.callAlbum
import com.garberix.base.manager.getFilePath
import com.garberix.base.manager.judgePermission
import com.garberix.base.sdk.getNull
import com.garberix.emu.R
import com.garberix.emu.room.handler.closeRemote
import com.garberix.emu.room.model.GameScanModel
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.room.ui.activity.GameScanActivity
import com.garberix.emu.tools.getObject
import com.garberix.emu.widget.scan.BeepManager
import com.garberix.emu.widget.scan.InactivityTimer
import com.garberix.emu.widget.scan.ScanHandler
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.decode.DecodeImgCallback
import com.garberix.emu.widget.scan.decode.DecodeImgThread
import com.garberix.emu.widget.scan.view.ViewfinderView
import com.garberix.emu.wifi.WifiHotspotHelper
import com.garberix.emu.wifi.WifiStateChangeReceiver
import java.io.IOException

class ScanPresenter(activity: GameScanActivity) : BasePresenter<GameScanActivity>(activity), GameScanModel.Presenter {
    /**
     * This is set in init, and every view-facing call reaches it through a safe call, so those
     * calls do nothing before init.
     */
    private var model: GameScanModel.Model? = null

    private var surfaceHolder: SurfaceHolder? = null
    /**
     * True between surfaceCreated and surfaceDestroyed. resume checks it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private var surfaceInitialized = false

    /**
     * A new instance is made on every resume and released on pause.
     */
    private var cameraManager: CameraManager? = null
    private var scanHandler: ScanHandler? = null
    private var beepManager: BeepManager? = null

    private var inactivityTimer: InactivityTimer? = null

    /**
     * Kept as a field because the permission callback in handleDecode reads it later, not at
     * decode time.
     */
    private var qrBean: QRBean? = null

    private var wifiReceiver: WifiStateChangeReceiver? = WifiStateChangeReceiver()

    override fun init(model: GameScanModel.Model?) {
        this.model = model

        this.model?.init()

        inactivityTimer = InactivityTimer(activity)
        beepManager = BeepManager(activity)
        beepManager?.playBeep = true
        beepManager?.vibrate = true

        wifiReceiver = WifiStateChangeReceiver()
        // This registration pairs with unregisterReceiver in destroy.
        registerWifiReceiver(wifiReceiver!!)
    }

    private fun registerWifiReceiver(receiver: WifiStateChangeReceiver) {
        // The receiver listens for four Wi-Fi and connectivity actions, so it sees state changes
        // while the phone joins the scanned network.
        val filter = IntentFilter().also {
            it.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            it.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            it.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        }

        activity.registerReceiver(receiver, filter)
    }

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        // A missing holder throws. Camera failures below are only printed.
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }

        // If the camera is already open, this returns early, so a repeated call does not reopen
        // the driver.
        if (cameraManager?.isOpen == true) {
            return
        }

        try {
            cameraManager?.openDriver(surfaceHolder)

            // The handler is built only after openDriver returns without throwing. An open failure
            // leaves scanHandler null, and getHandler then returns null.
            if (scanHandler == null) {
                scanHandler = ScanHandler(this, cameraManager)
            }
        } catch (ioe: IOException) {
            // IOException and RuntimeException from opening the camera are printed and swallowed,
            // and no handler is created.
            ioe.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // The flag makes repeated surfaceCreated calls open the camera only once. The holder used
        // is the one taken from the model in resume.
        if (!surfaceInitialized) {
            surfaceInitialized = true
            initCamera(surfaceHolder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Clearing the flag makes the next resume register the callback instead of opening the
        // camera on a surface that is gone.
        surfaceInitialized = false
        scanHandler?.quitSynchronously()
    }

    override fun getViewfinderView(): ViewfinderView? {
        return model?.getViewfinderView()
    }

    override fun getHandler(): Handler? {
        return scanHandler
    }

    override fun getCameraManager(): CameraManager? {
        return cameraManager
    }

    override fun drawViewfinder() {
        model?.drawViewfinder()
    }

    override fun backFinish() {
        model?.backFinish()
    }

    override fun handleDecode(result: Result?) {
        if (result == null) {
            // A null result, as from a failed album decode, only shows a toast: no beep, no
            // parsing and no connection.
            Toast.makeText(activity, "未识别", Toast.LENGTH_SHORT).show()
            return
        }

        beepManager?.playBeepSoundAndVibrate()

        Log.e("scanJson", "" + result.text)

        // qrBean may be null if parsing yields nothing. Both the model call and the later connect
        // take nullable values.
        qrBean = getObject(result.text, QRBean::class.java)

        model?.resultDecode(qrBean)

        // The camera is released as soon as a code is accepted, before the network switch starts.
        cameraManager?.releaseFree()

        judgePermission(
            activity, arrayOf(
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE
            ),
            object : OnNextListener {
                override fun next() {
                    // This runs only after all five permissions are granted. It uses the name and
                    // pass read from the field at that moment.
                    WifiHotspotHelper.getInstance().connectWifi(qrBean?.name, qrBean?.pass)
                }
            })
    }

    override fun switchFlashImg(flashState: Int) {
        model?.switchFlashImg(flashState)
    }

    override fun handlerClick(v: View?) {
        when (v?.id) {
            R.id.flashLightLayout ->
                cameraManager?.switchFlashLight(scanHandler)

            R.id.albumLayout ->
                callAlbum(activity, Config.FROM_ALBUM)
        }
    }

    override fun handlerActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code must match the one passed to callAlbum in handlerClick.
        if (requestCode == Config.FROM_ALBUM && resultCode == Activity.RESULT_OK) {
            // The album result's URI becomes a file path. Success and failure both end in
            // handleDecode, and failure passes null so the toast branch runs.
            val path = getFilePath(data?.data)
            DecodeImgThread(path, object : DecodeImgCallback {
                override fun onImageDecodeSuccess(result: Result) {
                    handleDecode(result)
                }

                override fun onImageDecodeFailed() {
                    handleDecode(getNull())
                }
            }).run()
        }
    }

    override fun resultIntent(code: Int, data: Intent) {
        activity.setResult(code, data)
    }

    override fun resume() {
        cameraManager = CameraManager(activity)
        // The same new CameraManager is handed to the model, so both refer to one instance.
        model?.setCameraManager(cameraManager)

        inactivityTimer?.onResume()

        surfaceHolder = model?.getHolder()

        // Clearing the handler lets initCamera build a new one bound to the new CameraManager.
        scanHandler = null

        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the callback fires.
        if (surfaceInitialized) {
            initCamera(surfaceHolder)
        } else {
            surfaceHolder?.addCallback(this)
        }

        beepManager?.updatePrefs()
    }

    override fun pause() {
        inactivityTimer?.onPause()
        // The decode handler is quit before the camera it uses is released.
        scanHandler?.quitSynchronously()
        scanHandler = null
        // resume opens a new camera, so this one is given back
        cameraManager?.releaseFree()
        beepManager?.close()
        // Leaving the screen also posts the close-remote event.
        closeRemote()
    }

    override fun destroy() {
        inactivityTimer?.shutdown()
        // Unregisters the receiver registered in init and drops the reference.
        activity.unregisterReceiver(wifiReceiver)
        wifiReceiver = null
    }

}
