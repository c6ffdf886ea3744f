/*
 * Turns Wi-Fi and connectivity broadcasts into EventBus events. For NETWORK_STATE_CHANGED_ACTION
 * it reads the NetworkInfo extra; when connected it posts a WifiStateEvent carrying the
 * quote-stripped extra info, and in every case it posts a WifiConnectedEvent. For
 * CONNECTIVITY_ACTION it posts only a WifiConnectedEvent. Intents without the NetworkInfo extra
 * are ignored.
 */
package com.garberix.emu.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Parcelable
import android.util.Log
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.room.model.event.WifiStateEvent
import org.greenrobot.eventbus.EventBus

class WifiStateChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
            val parcelableExtra = intent
                    .getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
            if (null != parcelableExtra) {
                val networkInfo = parcelableExtra as NetworkInfo
                val state = networkInfo.state
                // Only the CONNECTED state counts; states such as CONNECTING or DISCONNECTED give
                // false.
                val isConnected = state == NetworkInfo.State.CONNECTED
                Log.e("wifi信息->isConnected:", "" + isConnected)
                Log.e("wifi信息->state:", "" + state)
                Log.e("wifi信息->networkInfo:", "" + networkInfo)
                if (isConnected) {
                    Log.e("wifi信息", "" + networkInfo)
                    // The SSID comes from the shared helper's getNetworkExtraInfo, with quotes
                    // removed, and it may be null.
                    EventBus.getDefault()
                            .post(WifiStateEvent(isConnected,WifiHotspotHelper.getInstance().getNetworkExtraInfo(networkInfo)))
                }
                // Posted for both connected and disconnected states, after any WifiStateEvent.
                EventBus.getDefault().post(WifiConnectedEvent(isConnected))
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            // Uses the same WifiManager extra key as the Wi-Fi branch to read the NetworkInfo.
            val parcelableExtra = intent
                    .getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
            if (null != parcelableExtra) {
                val isConnected = (parcelableExtra as NetworkInfo).state == NetworkInfo.State.CONNECTED
                EventBus.getDefault().post(WifiConnectedEvent(isConnected))
            }
        }
    }
}
