/*
 * Groups up to four skill beans under one id and one x/y pair. The array constructor sets x and y,
 * and each setter builds its bean from a looked-up label, the id, the given array and the current
 * x and y.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean
import com.garberix.emu.setting.model.bean.skill.XBean
import com.garberix.emu.setting.model.bean.skill.YBean

class FcSkillBean {

    /**
     * Default 1 is passed to each bean that the setters build.
     */
    var id: Int = 1
    var x: Int = 0
    var y: Int = 0

    var aBean: ABean? = null
    var bBean: BBean? = null
    var xBean: XBean? = null
    var yBean: YBean? = null

    constructor()

    /**
     * Needs local to have at least two elements; any extra elements are ignored.
     */
    constructor(local: IntArray) {
        this.x = local[0]
        this.y = local[1]
    }

    /**
     * x, y and id are passed as values at call time, so set them before calling any setter; later
     * changes do not reach beans that already exist.
     */
    fun setA(local: IntArray) {
        val buttonName = getString(R.string.button_a)
        aBean = ABean(buttonName, id, local, x, y);
    }

    fun setB(local: IntArray) {
        val buttonName = getString(R.string.button_b)
        bBean = BBean(buttonName, id, local, x, y);

    }

    fun setX(local: IntArray) {
        val buttonName = getString(R.string.button_c)
        xBean = XBean(buttonName, id, local, x, y);

    }

    fun setY(local: IntArray) {
        val buttonName = getString(R.string.button_d)
        yBean = YBean(buttonName, id, local, x, y);
    }
}
