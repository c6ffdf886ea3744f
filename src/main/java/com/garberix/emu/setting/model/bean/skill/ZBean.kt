/*
 * Holds one button's label, key value, pId and coordinates; the filled constructor takes no name,
 * loading it from the button_z string resource, and fixes value at 11.
 */
package com.garberix.emu.setting.model.bean.skill

import com.garberix.base.sdk.getString
import com.garberix.emu.R

/**
 * Z
 */
class ZBean {

    /**
     * 按键名称
     */
    var name: String = ""

    /**
     * 对应的按键值
     */
    var value: Int = -1

    /**
     * 父按键
     * 若父按键松开，子按键默认松开
     */
    var pId: Int = -1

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
     * local must hold at least two elements or indexing throws; pX and pY are stored as given.
     */
    constructor(
        pId: Int, local: IntArray, pX: Int, pY: Int
    ) {
        this.name = getString(R.string.button_z)
        this.value = 11
        this.pId = pId
        this.x = local[0]
        this.y = local[1]
        this.pX = pX
        this.pY = pY
    }
}
