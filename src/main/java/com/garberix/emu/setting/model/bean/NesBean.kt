/*
 * Holds one key-layout setup made of control, start, select and skill beans. Each setter builds
 * its bean from a local and a pLocal int array and replaces any earlier bean. Fields stay null
 * until set, and skill has no setter.
 */
package com.garberix.emu.setting.model.bean

import com.garberix.emu.setting.model.bean.group.ControlBean
import com.garberix.emu.setting.model.bean.group.NesSkillBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean

class NesBean {
    var control: ControlBean?=null
    var start: StartBean?=null
    var select: SelectBean?=null
    var skill: NesSkillBean?=null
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
}
