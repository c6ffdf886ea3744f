/*
 * Binds the game hall screen: a four-column grid of rooms, an empty view, a loading text, a Wi-Fi
 * SSID row, and create, refresh and scan buttons that share one listener. init creates the
 * RoomAdapter from that listener, so refreshData does nothing before init. Loading and result
 * states alternate: init and refreshData show the loading text and hide the empty view, while
 * empty swaps in the empty view or nothing and stops the animation. destroy also stops the loading
 * animation.
 */
package com.garberix.emu.room.model.viewholder

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.dip2px
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.base.widget.GridSpacingItemDecoration
import com.garberix.emu.R
import com.garberix.emu.room.model.GameHallModel
import com.garberix.emu.room.model.bean.Room
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.room.ui.adapter.RoomAdapter
import com.garberix.emu.widget.LoadingTextView
import com.garberix.emu.wifi.WifiHotspotHelper

class HallViewHolder constructor(view: View) : BaseViewHolder(view) {

    private val toolbar: Toolbar = getView(R.id.toolbar)
    private val ryList: RecyclerView = getView(R.id.ryList)
    private val viewEmpty: View = getView(R.id.viewEmpty)
    private val tvScan: View = getView(R.id.tvScan)
    private val tvCreate: View = getView(R.id.tvCreate)
    private val tvRefresh: View = getView(R.id.tvRefresh)
    private val tvProgress: LoadingTextView = getView(R.id.tvProgress)
    private val tvWifiName: TextView = getView(R.id.tvWifiName)
    private val llWifiName: View = getView(R.id.llWifiName)

    private var adapter: RoomAdapter? = null

    init {
        // The span count of 4 here matches the 4 given to the spacing decoration, which spaces the
        // cells 20 dp apart.
        ryList.layoutManager = GridLayoutManager(context, 4)
        ryList.addItemDecoration(GridSpacingItemDecoration(4, dip2px(20f), true))
    }


    //初始化
    fun init(title: String?, listener: GameHallModel.Model?) {


        setTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })

        if (WifiHotspotHelper.getInstance().isWifiNetwork(getApplication())) {
            setWifiNameVisiable()
        } else {
            setWifiNameGone()
        }
        toolbar.setTitleColor(R.color.white)
        // A new adapter is built on every call to init, replacing any rooms the previous one held.
        adapter = RoomAdapter(listener)
        ryList.adapter = adapter
        tvCreate.setOnClickListener(listener)
        tvRefresh.setOnClickListener(listener)
        tvScan.setOnClickListener(listener)
        // The hall opens in the loading state, with the empty view hidden and the progress text
        // shown, though its animation starts only from refreshData.
        viewEmpty.visibility = View.GONE
        tvProgress.visibility = View.VISIBLE
    }

    //网络状态发生变化
    fun onWifiChange(event: WifiConnectedEvent) {
        if (event.isSuccess) {
            if (WifiHotspotHelper.getInstance().isWifiNetwork(getApplication()))
                setWifiNameVisiable()
        } else
            setWifiNameGone()
    }


    private fun setWifiNameVisiable() {
        llWifiName.visibility = View.VISIBLE
        tvWifiName.text = WifiHotspotHelper.getInstance().getCurrentSsid(getApplication())
    }

    private fun setWifiNameGone() {
        llWifiName.visibility = View.GONE
    }

    fun empty(isEmpty: Boolean) {
        Log.e("是否为空", "" + isEmpty)
        // With isEmpty false, neither the empty view nor the progress text is visible, which
        // leaves only the room grid.
        viewEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        tvProgress.visibility = View.GONE
        tvProgress.stop()
    }

    fun refreshData(set: Set<Room>?) {
        adapter?.setRooms(set)
        viewEmpty.visibility = View.GONE
        tvProgress.visibility = View.VISIBLE
        // Rooms are set first and then the loading text restarts with 600 ms passed to start, so a
        // refresh still shows loading until empty is called.
        tvProgress.start(600L)
    }

    fun destroy() {
        tvProgress.stop()
    }
}
