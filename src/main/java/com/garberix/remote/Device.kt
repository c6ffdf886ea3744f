/*
 * Describes a remote peer by IP, port and a raw data string, with checks for whether the data is
 * usable and whether the peer is this device.
 */
package com.garberix.remote

import android.text.TextUtils
import android.util.Log
import com.garberix.base.api.getLocalIP

class Device {

    var deviceIp: String? = null
    var devicePort: Int = 0
    var data: String? = null

    /**
     * Data counts as empty when it is null or empty, exactly "{}" or "null", or shorter than 6
     * characters; for example "{a:1}" has 5 characters and is empty.
     */
    fun isEmptyData(): Boolean {
        return TextUtils.isEmpty(data) ||
                (data).equals("{}", false) ||
                (data).equals("null", false) ||
                isWrong(data)
    }

    private fun isWrong(data: String?): Boolean {
        if (data == null) return true
        return data.length < 6
    }

    constructor()

    constructor(ip: String, port: Int, content: String) : this() {
        this.deviceIp = ip
        this.devicePort = port
        this.data = content
    }

    fun isSelf(): Boolean {
        Log.e("deviceip", "" + getLocalIP())
        // This is an exact, case-sensitive match against getLocalIP(), which is also logged first.
        return deviceIp.equals(getLocalIP(), ignoreCase = false)
    }

    fun toMess(): String {
        return "ip: $deviceIp,  data: $data"
    }
}
