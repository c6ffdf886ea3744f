/*
 * Holds one button's label, key value, pId and coordinates; the filled constructor fixes value at
 * 1, takes pX and pY directly and reads x and y from local.
 */
package com.garberix.emu.setting.model.bean.skill

/**
 * Y
 */
class YBean {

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
     * local needs at least two elements or indexing throws.
     */
    constructor(
        name: String, pId: Int, local: IntArray, pX: Int, pY: Int
    ) {
        this.name = name
        this.value = 1
        this.pId = pId
        this.x = local[0]
        this.y = local[1]
        this.pX = pX
        this.pY = pY
    }
}
