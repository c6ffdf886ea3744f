/*
 * Presenter for the game hall screen: init registers a wifi and connectivity broadcast receiver,
 * which destroy unregisters. timerRefresh posts a message every 40 seconds, starting at once, so
 * the main-looper GameHallHandler resets the model, and then starts a search; cancelRefresh stops
 * both.
 */
package com.garberix.emu.room.presenter

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper

import com.garberix.base.common.BasePresenter
import com.garberix.emu.room.handler.startSearch
import com.garberix.emu.room.model.GameHallModel
import com.garberix.emu.room.ui.activity.GameHallActivity
import com.garberix.emu.wifi.WifiStateChangeReceiver

import java.util.Timer
import java.util.TimerTask

class GameHallPresenter constructor(activity: GameHallActivity) : BasePresenter<GameHallActivity>(activity), GameHallModel.Presenter {
    // file refresh timer
    private var refreshTimer: Timer? = null
    // refresh time schedule period
    private var period: Long = 40000L
    // refresh time schedule initial delay
    private var initialDelay: Long = 0
    // handler for refresh list view
    private var handler: Handler? = null
    // the refresh file message what
    private val refreshWhat = 35
    // wify state changed broadcast receiver
    private var wifiReceiver: WifiStateChangeReceiver? = null

    override fun init(model: GameHallModel.Model?) {
        model?.init()
        // wify broadcast receiver
        wifiReceiver = WifiStateChangeReceiver()
        registerWifiReceiver(wifiReceiver)
    }

    private fun registerWifiReceiver(wifiReceiver: WifiStateChangeReceiver?) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        // The receiver is registered on the activity, so destroy must unregister this same
        // instance or the activity leaks it.
        activity.registerReceiver(wifiReceiver, intentFilter)
    }

    override fun timerRefresh(listener: GameHallModel.Model?) {
        refreshTimer = Timer()
        handler = GameHallHandler(listener, Looper.getMainLooper())
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the timer thread, so the model reset is handed to the main looper,
                // while startSearch runs right here.
                handler?.sendEmptyMessage(refreshWhat)
                // start to refresh
                startSearch()
            }
        }, initialDelay, period)
    }

    override fun cancelRefresh() {
        // A cancelled Timer cannot be scheduled again, which is why timerRefresh builds a new one
        // each time.
        refreshTimer?.cancel()
        handler?.removeMessages(refreshWhat)
        refreshTimer = null
    }


    override fun destroy() {
        activity.unregisterReceiver(wifiReceiver)
    }
}
