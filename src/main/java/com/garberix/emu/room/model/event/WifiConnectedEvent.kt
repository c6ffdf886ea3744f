/*
 * Carries a single connected-or-not flag, copied from the constructor argument into the mutable
 * isSuccess field, for the view holders' onWifiChange handlers.
 */
package com.garberix.emu.room.model.event

/**
 * ---------------------------------------------------------------------------------------------------------------------------
 * Description： Wifi是否连接上
 * ---------------------------------------------------------------------------------------------------------------------------
 */
class WifiConnectedEvent(isConnected: Boolean) {
    var isSuccess: Boolean = false

    init {
        this.isSuccess = isConnected
    }

}
