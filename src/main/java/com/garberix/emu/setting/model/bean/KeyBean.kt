/*
 * Collects the widest key layout in the document: a rocker, control, start, select, three L-side
 * and three R-side beans, and six skill beans. Each setter builds one bean and replaces the
 * earlier one. A field stays null until its setter runs. The name-taking setters pass that name
 * through as the first constructor argument.
 */
package com.garberix.emu.setting.model.bean

import com.garberix.emu.setting.model.bean.group.ControlBean
import com.garberix.emu.setting.model.bean.group.LBean
import com.garberix.emu.setting.model.bean.group.RBean
import com.garberix.emu.setting.model.bean.group.RockerBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean
import com.garberix.emu.setting.model.bean.skill.CBean
import com.garberix.emu.setting.model.bean.skill.XBean
import com.garberix.emu.setting.model.bean.skill.YBean
import com.garberix.emu.setting.model.bean.skill.ZBean

class KeyBean {
    var rocker: RockerBean?=null
    var control: ControlBean?=null
    var lBean: LBean?=null
    var rBean: RBean?=null
    var lbBean: LBean?=null
    var rbBean: RBean?=null
    var ltBean: LBean?=null
    var rtBean: RBean?=null
    var start: StartBean?=null
    var select: SelectBean?=null
    var aBean: ABean?=null
    var bBean: BBean?=null
    var xBean: XBean?=null
    var yBean: YBean?=null
    var cBean: CBean?=null
    var zBean: ZBean?=null
    /**
     * Starts at 1F until a caller changes it.
     */
    var keyAlpha:Float = 1F

    fun setRocker(local: IntArray,pLocal: IntArray){
        // The first argument is false here, the same as in FcBean and unlike PspBean.
        rocker = RockerBean(false,local,pLocal)
    }

    fun setControl(local: IntArray,pLocal: IntArray){
        control = ControlBean(local,pLocal)
    }

    /**
     * Start and select take a name here, while the other layout beans build them from the arrays
     * alone.
     */
    fun setStart(name:String,local: IntArray,pLocal: IntArray){
        start = StartBean(name,local,pLocal)
    }

    fun setSelect(name:String,local: IntArray,pLocal: IntArray){
        select = SelectBean(name,local,pLocal)
    }
    /**
     * The L-side beans receive fixed even values: 10 for lBean, 12 for lbBean and 14 for ltBean.
     */
    fun setL(name: String,local: IntArray,pLocal: IntArray){
        lBean = LBean(name,10, local,pLocal)
    }
    fun setLB(name: String,local: IntArray,pLocal: IntArray){
        lbBean = LBean(name,12,local,pLocal)
    }

    fun setLT(name: String,local: IntArray,pLocal: IntArray){
        ltBean = LBean(name,14,local,pLocal)
    }
    /**
     * The R-side beans receive the odd values next to their L partners: 11 for rBean, 13 for
     * rbBean and 15 for rtBean.
     */
    fun setR(name: String,local: IntArray,pLocal: IntArray){
        rBean = RBean(name,11,local,pLocal)
    }
    fun setRB(name: String,local: IntArray,pLocal: IntArray){
        rbBean = RBean(name,13,local,pLocal)
    }

    fun setRT(name: String,local: IntArray,pLocal: IntArray){
        rtBean = RBean(name,15,local,pLocal)
    }
    /**
     * Each skill setter passes -1 and splits pLocal into two separate ints, pLocal[0] and
     * pLocal[1]. pLocal therefore needs at least two elements, or the call throws
     * ArrayIndexOutOfBoundsException. For example, pLocal = [40, 60] passes 40 and 60.
     */
    fun setA(name: String,local: IntArray,pLocal: IntArray){
        aBean = ABean(name,-1,local,pLocal[0],pLocal[1])
    }
    fun setB(name: String,local: IntArray,pLocal: IntArray){
        bBean = BBean(name,-1,local,pLocal[0],pLocal[1])
    }
    /**
     * C and Z take no name, so their constructors start with the -1 value.
     */
    fun setC(local: IntArray,pLocal: IntArray){
        cBean = CBean(-1,local,pLocal[0],pLocal[1])
    }
    fun setX(name: String,local: IntArray,pLocal: IntArray){
        xBean = XBean(name,-1,local,pLocal[0],pLocal[1])
    }
    fun setY(name: String,local: IntArray,pLocal: IntArray){
        yBean = YBean(name,-1,local,pLocal[0],pLocal[1])
    }
    fun setZ(local: IntArray,pLocal: IntArray){
        zBean = ZBean(-1,local,pLocal[0],pLocal[1])
    }
}
