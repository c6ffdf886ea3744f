/*
 * Binds the game selection screen: a toolbar with a back action, a game list fed by a
 * SelectGameAdapter with a linked scroll bar, and a row showing the current Wi-Fi SSID. init must
 * run first to wire the listener and the adapter into the list, and refreshData then pushes games
 * into that same adapter. The SSID row is shown or hidden at init and again on each
 * WifiConnectedEvent. isHandle forwards the state of a motion event's horizontal axis to the
 * adapter.
 */
package com.garberix.emu.room.model.viewholder

import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.control.common.RecyclerScrollBar
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.room.model.GameSelectModel
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.room.ui.adapter.SelectGameAdapter
import com.garberix.emu.widget.gamelist.GameListView
import com.garberix.emu.wifi.WifiHotspotHelper

/**
 * ---------------------------------------------------------------------------------------------------------------------------
 * Description： 游戏选择页
 * ---------------------------------------------------------------------------------------------------------------------------
 */
class ChoiceViewHolder constructor(view: View) : BaseViewHolder(view) {

    private val toolbar: Toolbar = getView(R.id.toolbar)
    private val gameList: GameListView = getView(R.id.gameList)
    private val scrollBar: RecyclerScrollBar = getView(R.id.scrollBar)
    private val tvWifiName: TextView = getView(R.id.tvWifiName)
    private val llWifiName: View = getView(R.id.llWifiName)
    /**
     * Created together with the holder, so refreshData can reach it even before init attaches it
     * to the list.
     */
    private var adapter: SelectGameAdapter = SelectGameAdapter()


    //初始化
    fun init(title: String?, listener: GameSelectModel.Model?) {
        setTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
        toolbar.setTitleColor(R.color.white)

        if (WifiHotspotHelper.getInstance().isWifiNetwork(getApplication())) {
            setWifiNameVisiable()
        } else {
            setWifiNameGone()
        }
        adapter.setSelectListener(listener)
        gameList.setGameAdapter(adapter)
        // The list and the scroll bar are bound to each other in both directions, the list first
        // and then the bar.
        gameList.bindScrollBar(scrollBar)
        scrollBar.bindRecycler(gameList, null)

    }

    fun refreshData(list: List<Game>?) {
        adapter.setGames(list)
    }

    //网络状态发生变化
    fun onWifiChange(event: WifiConnectedEvent) {
        // A successful event alone does not show the row: the network is checked again, so a
        // connection that is not Wi-Fi leaves the row as it was, while a failed event always hides
        // it.
        if (event.isSuccess) {
            if (WifiHotspotHelper.getInstance().isWifiNetwork(getApplication()))
                setWifiNameVisiable()
        } else
            setWifiNameGone()
    }

    fun isHandle(event: MotionEvent?) {
        // isHandle becomes true only when the event exists and its X axis is non-zero, so a
        // null event or a centred axis clears it.
        adapter.isHandle = event?.getAxisValue(MotionEvent.AXIS_X) != null && event.getAxisValue(MotionEvent.AXIS_X) != 0f
    }


    private fun setWifiNameVisiable() {
        llWifiName.visibility = View.VISIBLE
        // The SSID is read again each time the row is shown, so a changed network name appears
        // after the next event.
        tvWifiName.text = WifiHotspotHelper.getInstance().getCurrentSsid(getApplication())
    }

    private fun setWifiNameGone() {
        llWifiName.visibility = View.GONE
    }

}
