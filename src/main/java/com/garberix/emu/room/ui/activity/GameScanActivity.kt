/*
 * Camera screen that scans a host's QR code to join a room. ScanPresenter drives the camera
 * through pause, resume and destroy calls forwarded from the lifecycle. It reaches the preview
 * surface, the viewfinder and the camera manager through this activity, which takes them from
 * GameScanViewHolder. When decoding succeeds, resultDecode swaps in ConnectingFragment with the
 * decoded QRBean and disables the screen.
 */
package com.garberix.emu.room.ui.activity

import android.content.Context
import android.content.Intent
import android.view.SurfaceHolder
import android.view.View
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.switchFragment
import com.garberix.emu.R
import com.garberix.emu.room.model.GameScanModel
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.room.model.viewholder.GameScanViewHolder
import com.garberix.emu.room.presenter.ScanPresenter
import com.garberix.emu.room.ui.fragment.ConnectingFragment
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.view.ViewfinderView

class GameScanActivity : BaseActivity(), GameScanModel.Model {
    private var presenter: GameScanModel.Presenter? = null

    private var viewHolder: GameScanViewHolder? = null

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, GameScanActivity::class.java))
        }
    }

    override fun getContentView(): View {
        return createView(R.layout.activity_game_scan)
    }

    override fun initView(view: View) {
        presenter = ScanPresenter(this)
        viewHolder = GameScanViewHolder(view)
        presenter?.init(this)
    }

    override fun init() {
        viewHolder?.init(getString(R.string.text_scan), this)
    }

    override fun getViewfinderView(): ViewfinderView? {
        return viewHolder?.getViewfinderView();
    }

    override fun drawViewfinder() {
        viewHolder?.drawViewfinder()
    }

    override fun getHolder(): SurfaceHolder? {
        return viewHolder?.getHolder()
    }

    override fun setCameraManager(mManager: CameraManager?) {
        viewHolder?.setCameraManager(mManager)
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go only to the presenter; super is not called.
        presenter?.handlerActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun backFinish() {
        finish()
    }

    override fun onClick(v: View?) {
        presenter?.handlerClick(v)
    }

    override fun switchFlashImg(flag: Int) {
        // The view holder gets true only when flag equals 8, and false for any other value.
        viewHolder?.openAndClose(flag == 8)
    }

    override fun resultDecode(bean: QRBean?) {
        // The bean may be null here and is handed to the fragment as is.
        switchFragment(supportFragmentManager, R.id.fragment_loading, ConnectingFragment.Factory.create(bean))
        // Applied after the fragment is shown, leaving the scan view disabled while connecting.
        viewHolder?.setEntable(false)
    }
}
