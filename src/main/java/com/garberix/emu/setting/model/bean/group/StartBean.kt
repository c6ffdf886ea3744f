/*
 * Stores one button's label, key value and two coordinate pairs; both filled constructors fix
 * value at 3, while the empty constructor leaves an empty name, value -1 and zero coordinates.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R

/**
 *游戏暂停/选择/开始按钮
 */
class StartBean {
    /**
     * 按键名称
     */
    var name: String = ""

    /**
     * 对应的按键值
     */
    var value: Int = -1

    /**
     * 位置
     */
    var x: Int = 0

    /**
     * 位置
     */
    var y: Int = 0
    var pX: Int = 0
    var pY: Int = 0

    constructor() {

    }

    /**
     * Both arrays need at least two elements or indexing throws; the label comes from the
     * button_start string resource.
     */
    constructor(local: IntArray, pLocal: IntArray) {
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
        this.name = getString(R.string.button_start)
        this.value = 3
    }

    constructor(name: String, local: IntArray, pLocal: IntArray) {
        this.x = local[0]
        this.y = local[1]
        this.pX = pLocal[0]
        this.pY = pLocal[1]
        this.name = name
        this.value = 3
    }

}
