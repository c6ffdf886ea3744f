package com.garberix.emu.widget.uijoystick

/**
 * Events of one on-screen analog stick of a DefaultController.
 */
interface JoystickTouchViewListener {
    /**
     * Sent before the first onTouch of a gesture.
     */
    fun onActionDown()

    /**
     * Always followed by onReset.
     */
    fun onActionUp()

    /**
     * The knob's place, each axis -1..1 of the stick's travel: x positive to the right, y positive
     * upwards.
     */
    fun onTouch(x: Float, y: Float)

    /**
     * The knob is back in the centre after the finger lifted.
     */
    fun onReset()
}
