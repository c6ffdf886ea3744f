/*
 * Carries a single close flag as an immutable event payload.
 */
package com.garberix.emu.game.model.event

class CloseEvent {

    private val isClose: Boolean

    constructor(isClose: Boolean) {
        this.isClose = isClose
    }

    fun isClose(): Boolean {
        return isClose
    }

}
