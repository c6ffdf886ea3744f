/*
 * Groups two skill beans under id 2 and an x/y pair taken from the array constructor. setA and
 * setB pass the label, id, array and current x and y into each new bean, so x and y must be set
 * before calling them.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean

class GbaSkillBean {

    var id: Int = 2
    var x: Int = 0
    var y: Int = 0

    var aBean: ABean? = null
    var bBean: BBean? = null

    constructor()

    constructor(local: IntArray) {
        this.x = local[0]
        this.y = local[1]
    }

    fun setA(local: IntArray) {
        val buttonName = getString(R.string.button_a)
        aBean = ABean(buttonName, id, local, x, y);
    }

    fun setB(local: IntArray) {
        val buttonName = getString(R.string.button_b)
        bBean = BBean(buttonName, id, local, x, y);

    }
}
