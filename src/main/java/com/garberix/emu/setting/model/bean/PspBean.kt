/*
 * Holds one key-layout setup with a rocker, control, L and R, start, select and skill beans. Each
 * setter builds its bean from a local and a pLocal int array and overwrites the previous bean. A
 * field stays null until its setter runs. skill has no setter, so callers assign it directly.
 */
package com.garberix.emu.setting.model.bean

import com.garberix.emu.setting.model.bean.group.ControlBean
import com.garberix.emu.setting.model.bean.group.LBean
import com.garberix.emu.setting.model.bean.group.PspSkillBean
import com.garberix.emu.setting.model.bean.group.RBean
import com.garberix.emu.setting.model.bean.group.RockerBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean

class PspBean {
    var rocker: RockerBean?=null
    var control: ControlBean?=null
    var lBean: LBean?=null
    var rBean: RBean?=null
    var start: StartBean?=null
    var select: SelectBean?=null
    var skill: PspSkillBean?=null
    /**
     * Starts at 1F until a caller changes it.
     */
    var keyAlpha:Float = 1F

    fun setRocker(local: IntArray,pLocal: IntArray){
        // This is the only rocker setter that passes true as the first argument; FcBean and
        // KeyBean pass false.
        rocker = RockerBean(true,local,pLocal)
    }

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
     * L and R are built from the two arrays only, with no name or number, unlike KeyBean.
     */
    fun setL(local: IntArray,pLocal: IntArray){
        lBean = LBean(local,pLocal)
    }
    fun setR(local: IntArray,pLocal: IntArray){
        rBean = RBean(local,pLocal)
    }
}
