/*
 * Carries a single alpha value, posted over EventBus by the view holders.
 */
package com.garberix.emu.setting.model.event

class AlphaEvent(
    val value: Float
)
