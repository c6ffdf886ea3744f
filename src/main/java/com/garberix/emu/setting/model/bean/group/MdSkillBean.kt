/*
 * Groups up to six skill beans under id 3 and an x/y pair. setA, setB, setX and setY each look up
 * a label and pass it with the id, the array and the current x and y. setC and setZ pass no label.
 */
package com.garberix.emu.setting.model.bean.group

import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean
import com.garberix.emu.setting.model.bean.skill.CBean
import com.garberix.emu.setting.model.bean.skill.XBean
import com.garberix.emu.setting.model.bean.skill.YBean
import com.garberix.emu.setting.model.bean.skill.ZBean

class MdSkillBean {

    /**
     * Default 3 is copied into every bean built by the six setters.
     */
    var id: Int = 3
    var x: Int = 0
    var y: Int = 0

    var aBean: ABean? = null
    var bBean: BBean? = null
    var cBean: CBean? = null
    var xBean: XBean? = null
    var yBean: YBean? = null
    var zBean: ZBean? = null

    constructor()

    /**
     * Reads local[0] and local[1] only; a shorter array throws.
     */
    constructor(local: IntArray) {
        this.x = local[0]
        this.y = local[1]
    }

    /**
     * The current x and y are copied at call time, so use the array constructor first; a later
     * change to x or y leaves beans that already exist unchanged.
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

    /**
     * Unlike the labelled setters, this one passes only the id, the array and the current x and y.
     */
    fun setC(local: IntArray) {
        cBean = CBean(id, local, x, y);

    }

    fun setZ(local: IntArray) {
        zBean = ZBean(id, local, x, y);

    }
}
