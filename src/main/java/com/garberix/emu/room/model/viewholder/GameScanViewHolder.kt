/*
 * Holds the views of the QR scanning screen: the camera preview surface, the viewfinder overlay,
 * and the flash-light and album buttons. init wires the back action and passes the same listener
 * to both buttons, so that listener must tell them apart by view, and setEntable toggles whether
 * both respond. The preview surface holder and the viewfinder are exposed to the code that drives
 * the camera. setCameraManager hands a camera manager to the viewfinder, and drawViewfinder asks
 * it to draw.
 */
package com.garberix.emu.room.model.viewholder

import android.support.v7.widget.Toolbar
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.emu.R
import com.garberix.emu.room.model.GameScanModel
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.view.ViewfinderView

class GameScanViewHolder constructor(view: View) : BaseViewHolder(view) {
    private val surface: SurfaceView = getView(R.id.preview_view)
    private val toolbar: Toolbar = getView(R.id.toolbar)
    private val findView: ViewfinderView = getView(R.id.viewfinder_view)
    private val lightView: View = getView(R.id.flashLightLayout)
    private val albumView: View = getView(R.id.albumLayout)

    private val ivLight: ImageView = getView(R.id.flashLightIv)
    private val tvLight: TextView = getView(R.id.flashLightTv)

    //初始化
    fun init(title: String, listener: GameScanModel.Model?) {
        setTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
        toolbar.setTitleColor(R.color.white)
        lightView.setOnClickListener(listener)
        albumView.setOnClickListener(listener)
    }

    fun setEntable(bool: Boolean) {
        // Clickability is toggled on both buttons together; their listeners stay attached, so
        // enabling them again needs no new init.
        lightView.isClickable = bool
        albumView.isClickable = bool
    }


    fun setCameraManager(manager: CameraManager?) {
        findView.setCameraManager(manager)
    }


    /**
     * Returns the preview surface's holder so camera code can attach a preview to it.
     */
    fun getHolder(): SurfaceHolder = surface.holder
    fun getViewfinderView(): ViewfinderView = findView
    fun drawViewfinder() {
        findView.drawViewfinder()
    }

    fun openAndClose(isFlashOn: Boolean) {
        // isFlashOn true means the light is on, so the button offers to turn it off; false shows the
        // open icon and text.
        if (isFlashOn) {
            ivLight.setImageResource(R.drawable.ic_open)
            tvLight.text = "关闭闪光灯"
        } else {
            ivLight.setImageResource(R.drawable.ic_close)
            tvLight.text = "打开闪光灯"
        }
    }
}
