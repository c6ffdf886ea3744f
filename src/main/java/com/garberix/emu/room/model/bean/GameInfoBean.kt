/*
 * Holds a code, a message, a Count and a GameInfoDataBean list; Count is not derived from the size
 * of Data.
 */
package com.garberix.emu.room.model.bean

class GameInfoBean(
        var Code: String,
        var Count: Int,
        var Message: String,
        var Data: MutableList<GameInfoDataBean>) {
}
