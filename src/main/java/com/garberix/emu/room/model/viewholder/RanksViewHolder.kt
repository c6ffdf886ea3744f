/*
 * Binds the waiting room before a game starts: the player list, the start button, a loading text,
 * and either a QR code with the hotspot name and password or the Wi-Fi name, depending on the
 * mode. init chooses the layout from isWifi and isHost, starts the loading animation and leaves
 * the start button disabled until canStart enables and colours it. Player data flows through the
 * PlayerAdapter created with the holder: refreshData fills it, deleteData drops one player by IP
 * and getIPSet reads the IPs back. destroy stops the loading animation.
 */
package com.garberix.emu.room.model.viewholder

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getResources
import com.garberix.base.sdk.getString
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.base.widget.SpacesItemDecoration
import com.garberix.control.shape.ShapeButton
import com.garberix.emu.R
import com.garberix.emu.room.model.GameRanksModel
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.room.ui.adapter.PlayerAdapter
import com.garberix.emu.widget.LoadingTextView
import com.garberix.emu.wifi.WifiHotspotHelper

class RanksViewHolder constructor(view: View) : BaseViewHolder(view) {

    private val toolbar: Toolbar = getView(R.id.toolbar)
    private val ivCode: ImageView = getView(R.id.ivCode)
    private val viewCode: View = getView(R.id.viewCode)
    private val ryList: RecyclerView = getView(R.id.ryList)
    private val viewStart: ShapeButton = getView(R.id.viewStart)
    private val tvProgress: LoadingTextView = getView(R.id.tvProgress)
    private val tvWifi: TextView = getView(R.id.tvWifi)
    private val tvHostName: TextView = getView(R.id.tvHostName)
    private val tvHostPass: TextView = getView(R.id.tvHostPass)

    private var adapter: PlayerAdapter = PlayerAdapter()

    init {
        val spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dp_28)
        ryList.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        ryList.adapter = adapter

    }


    fun init(isWifi: Boolean, isHost: Boolean, title: String?, listener: GameRanksModel.Model?) {
        // The host waits for players to join and the others wait for the host to start, so the tip
        // text differs by role.
        tvProgress.setText(getString(if (isHost) R.string.tip_wait_join_game else R.string.tip_wait_start_game))

        setTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
        toolbar.setTitleColor(R.color.white)
        viewStart.setOnClickListener { listener?.startGame() }
        // The click listener is attached but disabled here; canStart later sets isClickable back
        // to true.
        viewStart.isClickable = false
        tvProgress.start(600L)

        // Only a host that is not on Wi-Fi gets the QR code and the hotspot name and password;
        // every other case shows the Wi-Fi name instead. For example, isWifi false and isHost true
        // shows viewCode and hides tvWifi.
        viewCode.visibility = if (isWifi || !isHost) View.GONE else View.VISIBLE
        tvWifi.visibility = if (isWifi || !isHost) View.VISIBLE else View.GONE
        // The SSID is set even when tvWifi is hidden, and setWifiName can overwrite it later.
        tvWifi.text = WifiHotspotHelper.getInstance().getCurrentSsid(tvWifi.context)

        if (!isWifi && isHost) {
            setHostViewVisiable()
        } else {
            setHostViewGone()
        }


    }

    fun refreshData(list: List<Player>) {
        adapter.setPlayers(list)
    }

    fun getIPSet(): List<String> = adapter.getDeviceIps()

    fun deleteData(ip: String?) {
        adapter.removeDeviceByIp(ip)
    }

    fun setWifiName(name: String?) {
        tvWifi.text = name
    }

    private fun setHostViewVisiable() {
        tvHostName.visibility = View.VISIBLE
        tvHostPass.visibility = View.VISIBLE

    }

    private fun setHostViewGone() {
        tvHostName.visibility = View.GONE
        tvHostPass.visibility = View.GONE
    }

    fun setHostText(hostName: String?, hostPass: String?) {
        // Both values must be non-empty, or neither is written and the previous texts stay.
        if (!hostName.isNullOrEmpty() && !hostPass.isNullOrEmpty()) {
            tvHostName.text = hostName
            tvHostPass.text = hostPass
        }


    }

    /**
     * Only reveals the button; it stays unclickable until canStart runs.
     */
    fun showStart() {
        viewStart.visibility = View.VISIBLE
    }

    fun canStart() {
        viewStart.visibility = View.VISIBLE
        viewStart.isClickable = true
        viewStart.setTextColor(getColor(R.color.green))
        viewStart.setBackground(R.drawable.bg_button_start)

        viewStart.setFrameColor(getColor(R.color.green))
    }

    fun setProgress(text: String?) {
        tvProgress.setText(text)
    }

    fun destroy() {
        tvProgress.stop()
    }

    fun setCodeImage(bitmap: Bitmap?) {
        ivCode.setImageBitmap(bitmap)
    }
}
