/*
 * Holds one key-layout setup made of group beans. Each setter builds its bean from a local and a
 * pLocal int array and replaces any earlier bean. A field stays null until its setter runs. skill
 * has no setter, so callers assign it directly.
 */
package com.garberix.emu.setting.model.bean

import com.garberix.emu.setting.model.bean.group.FcSkillBean
import com.garberix.emu.setting.model.bean.group.RockerBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean

class FcBean {
    var rocker: RockerBean?=null
    var start: StartBean?=null
    var select: SelectBean?=null
    var skill: FcSkillBean?=null
    /**
     * Starts at 1F until a caller changes it.
     */
    var keyAlpha:Float = 1F

    fun setRocker(local: IntArray,pLocal: IntArray){
        // The first argument is false here, while PspBean passes true.
        rocker = RockerBean(false,local,pLocal)
    }

    fun setStart(local: IntArray,pLocal: IntArray){
        start = StartBean(local,pLocal)
    }

    fun setSelect(local: IntArray,pLocal: IntArray){
        select = SelectBean(local,pLocal)
    }
}
