/*
 * Groups up to four skill beans under id 4 and one x/y pair. The array constructor fills x and y,
 * and each setter then builds its bean from a looked-up label, the id, the given array and those
 * current values.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean
import com.garberix.emu.setting.model.bean.skill.XBean
import com.garberix.emu.setting.model.bean.skill.YBean

class NesSkillBean {

    /**
     * Default 4 is what every setter passes on.
     */
    var id: Int = 4
    var x: Int = 0
    var y: Int = 0

    var aBean: ABean? = null
    var bBean: BBean? = null
    var xBean: XBean? = null
    var yBean: YBean? = null

    constructor()

    constructor(local: IntArray) {
        this.x = local[0]
        this.y = local[1]
    }

    /**
     * id, x and y are copied as values, so any change made to them after this call does not update
     * aBean.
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
        val buttonName = getString(R.string.button_x)
        xBean = XBean(buttonName, id, local, x, y);

    }

    fun setY(local: IntArray) {
        val buttonName = getString(R.string.button_y)
        yBean = YBean(buttonName, id, local, x, y);

    }
}
