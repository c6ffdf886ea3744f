/*
 * Holds a boolean mode flag and two pairs of integers taken from index 0 and 1 of two arrays.
 */
package com.garberix.emu.setting.model.bean.group

class RockerBean {

    // 默认位移为摇杆
    var isRocker: Boolean = true
    var x: Int = 0
    var y: Int = 0

    // 控制当前位移的局部位移
    var pX: Int = 0
    var pY: Int = 0

    constructor()

    /**
     * Leaves isRocker at its default of true.
     */
    constructor(local: IntArray, pLocal: IntArray) {
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
    }

    /**
     * Assigns isRocker last, after the four integers are copied.
     */
    constructor(isRocker: Boolean, local: IntArray, pLocal: IntArray) {
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
        this.isRocker = isRocker
    }
}
