/*
 * Holds a name, an int value and two pairs of integers; the labelled constructor fixes the value
 * at 11, and the other constructor takes any name and value.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R

class RBean {

    var name = ""
    /**
     * Stays -1 unless one of the argument constructors sets it.
     */
    var value: Int = -1
    var x: Int = 0
    var y: Int = 0
    var pX: Int = 0
    var pY: Int = 0

    constructor()

    /**
     * Both arrays need at least two elements; anything past index 1 is ignored.
     */
    constructor(name: String, value: Int, local: IntArray, pLocal: IntArray) {
        this.name = name
        this.value = value
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
    }

    /**
     * Labelled with button_r and given value 11; both arrays need at least two elements.
     */
    constructor(local: IntArray, pLocal: IntArray) {
        this.name = getString(R.string.button_r)
        this.value = 11
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
    }

}
