/*
 * Entry screen for online play, offering two paths: joining an existing room or creating one. Both
 * tiles share this activity as their click listener, and onClick routes them by view id. The
 * toolbar back icon calls backFinish, which stops the Wi-Fi hotspot before finishing.
 * registerService runs when the view is built, and destroyRemote runs in onDestroy.
 */
package com.garberix.emu.room.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import com.garberix.base.aidl.OnClickBackListener
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.manager.judgePermission
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.emu.R
import com.garberix.emu.room.handler.destroyRemote
import com.garberix.emu.room.handler.registerService
import com.garberix.emu.tools.translateLeftAnim
import com.garberix.emu.tools.translateRightAnim
import com.garberix.emu.wifi.WifiHotspotHelper

class GameOnlineActivity : BaseActivity(), OnClickBackListener {
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, GameOnlineActivity::class.java))
        }
    }

    override fun getContentView(): View {
        return createView(R.layout.activity_game_online)
    }

    override fun initView(view: View) {
        registerService()
        ViewHolder(view).bindListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A user already on Wi-Fi goes straight to the room hall. Otherwise the camera
            // permission is checked first, and the QR scan screen opens only once it is granted.
            R.id.viewJoin -> if (WifiHotspotHelper.getInstance().isWifiNetwork(currActivity)) {
                GameHallActivity.start(currActivity)
            } else {
                val permissions = arrayOf(Manifest.permission.CAMERA)
                judgePermission(currActivity, permissions, object : OnNextListener {
                    override fun next() {
                        GameScanActivity.start(currActivity)
                    }
                })
            }
            R.id.viewCreate -> GameSelectActivity.start(currActivity)
        }
    }

    override fun backFinish() {
        WifiHotspotHelper.getInstance().stopHotspot()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyRemote()
    }

    /**
     * An inner class so it can call the activity's getString. It is not stored, because the views
     * only need their title, listeners and entry animations set once.
     */
    private inner class ViewHolder constructor(view: View) : BaseViewHolder(view) {
        private val toolbar: Toolbar = getView(R.id.toolbar)
        private val joinView: View = getView(R.id.viewJoin)
        private val createView: View = getView(R.id.viewCreate)

        fun bindListener(listener: OnClickBackListener?) {
            toolbar.setTitle(getString(R.string.text_online))
            toolbar.setTitleColor(R.color.white)
            toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
            // Passing the activity works because OnClickBackListener is accepted as a
            // View.OnClickListener. The two tiles then slide in from opposite sides.
            joinView.setOnClickListener(listener)
            createView.setOnClickListener(listener)
            joinView.translateLeftAnim()
            createView.translateRightAnim()
        }

    }

}
