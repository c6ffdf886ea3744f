/*
 * Pairs a connection flag with an optional Wi-Fi name; init copies both constructor arguments into
 * mutable fields, so a null name stays null.
 */
package com.garberix.emu.room.model.event

/**
 * ---------------------------------------------------------------------------------------------------------------------------
 * Description： Wifi是否连接上
 * ---------------------------------------------------------------------------------------------------------------------------
 */
class WifiStateEvent(isConn: Boolean, name: String?) {
    var isSuccess: Boolean = false
    var wifiName: String? = null

    init {
        isSuccess = isConn
        wifiName = name

    }

}
