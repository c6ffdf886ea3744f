/*
 * Response holder with a code, a message and a mutable GameInfoDataBean list.
 */
package com.garberix.emu.room.model.bean

class GameCategoryBean(
        var Code: String,
        var Message: String,
        var Data: MutableList<GameInfoDataBean>) {
}
