/*
 * Holds four integers copied from the first two entries of two arrays; the empty constructor
 * leaves all four at zero.
 */
package com.garberix.emu.setting.model.bean.group

class ControlBean {

    var x: Int = 0
    var y: Int = 0
    var pX: Int = 0
    var pY: Int = 0

    constructor()

    constructor(local: IntArray, pLocal: IntArray) {
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
    }
}
