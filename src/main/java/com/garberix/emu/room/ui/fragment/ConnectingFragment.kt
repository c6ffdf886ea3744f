/*
 * Shows a connecting screen for a room described by a QRBean and lets the user join once the
 * device is on the matching Wi-Fi network. The bean arrives as JSON through Factory.create and is
 * read back in initView. It sets the view holder's first state and is used again in every later
 * check. WifiStateEvent posts from EventBus switch the screen from loading to ready the first time
 * qrBean.isConnect accepts the current network name, and the searching flag guards this. Pressing
 * the join button then sends a join command to the host, opens GameRanksActivity and finishes the
 * current activity after a short delay.
 */
package com.garberix.emu.room.ui.fragment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getPassJson
import com.garberix.base.sdk.passJson
import com.garberix.control.shape.ShapeButton
import com.garberix.emu.R
import com.garberix.emu.room.handler.createPlayer
import com.garberix.emu.room.handler.getCurrWifiName
import com.garberix.emu.room.handler.openRevise
import com.garberix.emu.room.handler.sendCommand
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.room.model.event.WifiStateEvent
import com.garberix.emu.room.ui.activity.GameRanksActivity
import com.garberix.emu.tools.getJson
import com.garberix.emu.tools.getObject
import com.garberix.emu.widget.LoadingTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectingFragment : BaseFragment(), View.OnClickListener {

    private var viewHolder: ViewHolder? = null
    private var qrBean: QRBean? = null
    /**
     * Stays true until the first matching Wi-Fi event; once it is false, later WifiStateEvent
     * posts are ignored, so the ready state is applied only once.
     */
    private var searching = true

    private var cache: HashMap<Any, Any>? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_connecting)
    }

    override fun initView(view: View) {
        // Unregistering happens only in onDestroy, so registration lasts as long as the fragment
        // instance, not its view. The isRegistered check stops a second initView on the same
        // instance from registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Rebuilds the bean from the JSON stored by Factory.create. While qrBean is null, both the
        // click handler and the Wi-Fi handler do nothing.
        qrBean = getObject(getPassJson(), QRBean::class.java)
        viewHolder = ViewHolder(view).apply {
            bind(qrBean, this@ConnectingFragment)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            if (it.id == R.id.viewJoin) {
                qrBean?.let {
                    val gameName = it.gameName
                    val gameMd5 = it.gameMd5
                    val deviceIp = it.deviceIp

                    Log.e("主机房间信息", "$qrBean")

                    // The join command goes to the host address before the ranks screen opens. The
                    // player passed along is built from that same address and the bean's
                    // playerName, together with the game md5 and name.
                    sendCommand(it.deviceIp, "join")
                    val currActivity = this.currActivity
                    GameRanksActivity.start(
                            currActivity,
                            getFalse(),
                            gameMd5,
                            deviceIp,
                            gameName,
                            createPlayer(it.deviceIp, it.playerName)
                    )
                    openRevise()

                    // Finishing is deferred by 200 ms, after GameRanksActivity.start and
                    // openRevise have already run.
                    currActivity.delayedFinish(200)
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the view holder's widgets can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiChangeThread(event: WifiStateEvent) {
        qrBean?.let {
            if (searching) {
                // The event's name is passed through getCurrWifiName before matching, and that
                // same value is what the Wi-Fi label then shows.
                val currWifiName = event.wifiName.getCurrWifiName()
                if (it.isConnect(currWifiName)) {
                    searching = false
                    viewHolder?.stopLoading()
                    viewHolder?.showWifi(currWifiName)
                    viewHolder?.enableJoin()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val progress = getView(R.id.tvProgress) as LoadingTextView
        private val wifiText = getView(R.id.tvWifi) as TextView
        private val nameText = getView(R.id.tvName) as TextView
        private val joinButton = getView(R.id.viewJoin) as ShapeButton

        fun bind(bean: QRBean?, listener: View.OnClickListener?) {
            // Starting state: the Wi-Fi label is hidden, the loading text animates, and the join
            // button is disabled but already wired to the fragment. enableJoin therefore only has
            // to enable the button and restyle it.
            wifiText.visibility = View.GONE
            progress.visibility = View.VISIBLE
            progress.setText("正在连接热点")
            progress.start(600)

            nameText.text = bean?.gameName

            joinButton.isEnabled = false
            joinButton.setOnClickListener(listener)
        }

        fun stopLoading() {
            progress.stop()
            progress.visibility = View.GONE
        }

        fun showWifi(name: String?) {
            wifiText.visibility = View.VISIBLE
            wifiText.text = name
        }

        fun enableJoin() {
            // Makes the button visible and clickable, and switches its text, frame and background
            // to the green start style.
            joinButton.visibility = View.VISIBLE
            joinButton.isEnabled = true
            joinButton.setTextColor(getColor(R.color.green))
            joinButton.setBackground(R.drawable.bg_button_start)
            joinButton.setFrameColor(getColor(R.color.green))
        }
    }

    companion object Factory {

        /**
         * 获取该类的实例
         */
        fun create(bean: QRBean?): ConnectingFragment {
            // Stores the bean as JSON through passJson so that initView can rebuild it with
            // getObject.
            val fragment = ConnectingFragment()
            fragment.passJson(getJson(bean))
            return fragment
        }
    }

}
