/*
 * Pairs an integer action code with an alpha that defaults to 1.
 */
package com.garberix.emu.setting.model.event

class SettingEvent {

    var action = 0
    var alpha = 1f

    constructor()
    constructor(type: Int) {
        this.action = type
    }

    constructor(
        type: Int,
        value: Float?
    ) : this(type) {
        // A null value keeps the default alpha of 1.
        alpha = value ?: 1f
    }


}
