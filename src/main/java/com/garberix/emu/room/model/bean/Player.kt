/*
 * A participant in a multiplayer room; its identity rests on deviceIp alone.
 */
package com.garberix.emu.room.model.bean

import com.garberix.base.api.isEqual
import com.garberix.base.api.getLocalIP

/**
 * 玩家
 */
class Player {

    var gameName: String? = null

    var gameMd5: String? = null

    var deviceName: String? = null

    var deviceIp: String? = null

    fun isLocal(): Boolean {
        return isEqual(deviceIp, getLocalIP()) || isEqual(deviceIp, "127.0.0.1")
    }

    /**
     * Only deviceIp is compared, so entries with the same IP but different game or device names
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Player

        if (deviceIp != other.deviceIp) return false

        return true
    }

    /**
     * Matches equals by hashing deviceIp alone, giving 0 when it is null, so sets and maps keep
     * one Player per IP.
     */
    override fun hashCode(): Int {
        return deviceIp?.hashCode() ?: 0
    }
}
