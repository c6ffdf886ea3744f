/*
 * Mutable pair of an integer Id and a non-null Name.
 */
package com.garberix.emu.room.model.bean

class GameCategoryDataBean(
        var Id: Int,
        var Name: String) {
}
