/*
 * Holds one key-layout setup with a control bean, start, select, L and R beans, and a skill bean.
 * Each setter builds its bean from a local and a pLocal int array and overwrites the previous
 * bean. A field stays null until its setter runs. skill has no setter, so callers assign it
 * directly.
 */
package com.garberix.emu.setting.model.bean

import com.garberix.emu.setting.model.bean.group.ControlBean
import com.garberix.emu.setting.model.bean.group.GbaSkillBean
import com.garberix.emu.setting.model.bean.group.LBean
import com.garberix.emu.setting.model.bean.group.RBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean

class GbaBean {
    var control: ControlBean?=null
    var start: StartBean?=null
    var select: SelectBean?=null
    var lBean: LBean?=null
    var rBean: RBean?=null
    var skill: GbaSkillBean?=null
    /**
     * Starts at 1F until a caller changes it.
     */
    var keyAlpha:Float = 1F

    fun setControl(local: IntArray,pLocal: IntArray){
        control = ControlBean(local,pLocal)
    }

    fun setStart(local: IntArray,pLocal: IntArray){
        start = StartBean(local,pLocal)
    }

    fun setSelect(local: IntArray,pLocal: IntArray){
        select = SelectBean(local,pLocal)
    }
    /**
     * L and R are built from the two arrays only, unlike KeyBean, which also passes a name and a
     * number.
     */
    fun setL(local: IntArray,pLocal: IntArray){
        lBean = LBean(local,pLocal)
    }
    fun setR(local: IntArray,pLocal: IntArray){
        rBean = RBean(local,pLocal)
    }
}
