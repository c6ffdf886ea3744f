/*
 * Turns a menu item id into an event holding that id and a matching emulator core name string; a
 * null id or any unlisted id falls to the else branch.
 */
package com.garberix.emu.game.model.event

import com.garberix.emu.R

class MappingEvent(id: Int?) {

    val eventType: String

    val eventId: Int?

    private fun getType(id: Int?): String {
        return when (id) {
            R.id.menuPsp -> "PPSSPP"
            R.id.menuFc -> "FB Alpha 2012"
            R.id.menuGba -> "mGBA"
            R.id.menuMd -> "PicoDrive"
            R.id.menuNes -> "FCEUmm"
            else -> ""
        }
    }

    init {
        this.eventId = id
        this.eventType = getType(id)
    }

}
