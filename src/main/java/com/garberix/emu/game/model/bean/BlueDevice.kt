package com.garberix.emu.game.model.bean

/**
 * One gamepad key resolved for the core: whether it came from the right-hand pad, the player port
 * it goes to, and its key bit mask.
 */
class BlueDevice {
    /**
     * Defaults are the left-hand pad, port 0 and no key bit set.
     */
    var r: Boolean = false
    var port: Short = 0
    var action: Int = 0

    override fun toString(): String {
        return "BlueDevice(r=$r, port=$port, action=$action)"
    }
}
