/*
 * Room connection details read from a scanned QR code.
 */
package com.garberix.emu.room.model.bean

import android.text.TextUtils

class QRBean {
    var gameName: String? = ""
    var gameMd5: String? = ""
    var name: String = ""
    var pass: String = ""
    var deviceIp: String? = ""
    var playerName: String? = ""

    /**
     * Returns false if name, pass or deviceIp is null or empty. Otherwise it compares name with
     * wifiName after trimming and lowercasing, so " Room1 " matches "room1". A null wifiName never
     * matches, and pass is only checked for presence.
     */
    fun isConnect(wifiName: String?): Boolean {
        if (TextUtils.isEmpty(name)) {
            return false
        } else if (TextUtils.isEmpty(pass)) {
            return false
        } else if (TextUtils.isEmpty(deviceIp)) {
            return false
        }

        return name.toLowerCase().trim() == wifiName?.toLowerCase()?.trim();
    }
}
