/*
 * A joinable room built from a device broadcast: a Player is parsed from the device's payload, and
 * equality covers all four fields.
 */
package com.garberix.emu.room.model.bean

import com.garberix.base.sdk.getDefaultString
import com.garberix.emu.tools.getObject
import com.garberix.remote.Device

/**
 * 联机房间，由设备广播的数据解析而来
 */
class Room() {

    /**
     * The property initialisers run through this() first, then this body overwrites them. deviceIp
     * comes from the Device, while the other three fields come from the parsed Player. So a null
     * device, or a null result from getObject, leaves those fields null rather than at
     * getDefaultString().
     */
    constructor(device: Device?) : this() {

        val player: Player? = getObject(device?.data, Player::class.java)

        this.deviceIp = device?.deviceIp

        this.gameMd5 = player?.gameMd5

        this.gameName = player?.gameName

        this.deviceName = player?.deviceName

    }

    var gameName: String? = getDefaultString()

    var gameMd5: String? = getDefaultString()

    var deviceName: String? = getDefaultString()

    var deviceIp: String? = getDefaultString()

    /**
     * Unlike Player, all four fields count here, so the same host advertising a different game is
     * a different room.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Room

        if (gameName != other.gameName) return false
        if (gameMd5 != other.gameMd5) return false
        if (deviceIp != other.deviceIp) return false
        if (deviceName != other.deviceName) return false

        return true
    }

    /**
     * Combines the same four fields as equals with a 31 multiplier, using 0 for each null.
     */
    override fun hashCode(): Int {
        var result = gameName?.hashCode() ?: 0
        result = 31 * result + (gameMd5?.hashCode() ?: 0)
        result = 31 * result + (deviceIp?.hashCode() ?: 0)
        result = 31 * result + (deviceName?.hashCode() ?: 0)
        return result
    }
}
