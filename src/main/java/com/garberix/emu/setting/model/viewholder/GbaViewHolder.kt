/*
 * Drives the GBA control layout editor with six movable groups: start, select, L, R, the cross
 * control and a skill group holding A and B. init reads positions from a JSON string through
 * getGbaBean and lays out each container. reset does the same from getDefaultGbaBean and animates
 * them back through buttonReset. getBean captures the current coordinates of every container and
 * inner key into a GbaBean. Alpha never goes straight onto views in init or reset: both post an
 * AlphaEvent, and setAlpha is the method that fades the seven inner views.
 */
package com.garberix.emu.setting.model.viewholder

import android.os.Handler
import android.view.View

import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.handler.getDefaultGbaBean
import com.garberix.emu.setting.handler.getGbaBean
import com.garberix.emu.setting.model.bean.GbaBean
import com.garberix.emu.setting.model.bean.group.GbaSkillBean
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragCrossView
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout

import org.greenrobot.eventbus.EventBus

class GbaViewHolder(
    view: View
) : BaseViewHolder(view) {

    /**
     * Containers set group placement. The drag views below are the individual keys, and their
     * positions are saved relative to these groups by getBean.
     */
    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonL = getView(R.id.buttonL) as DragRelativeLayout
    private val buttonR = getView(R.id.buttonR) as DragRelativeLayout
    private val buttonControl = getView(R.id.buttonControl) as DragRelativeLayout
    private val buttonSkill = getView(R.id.buttonSkill) as DragRelativeLayout

    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragL = getView(R.id.dragL) as DragButton
    private val dragR = getView(R.id.dragR) as DragButton
    private val dragStart = getView(R.id.dragStart) as DragButton
    private val dragSelect = getView(R.id.dragSelect) as DragButton
    private val dragControl = getView(R.id.dragControl) as DragCrossView


    fun init(json: String?) {

        val bean = getGbaBean(json)

        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        // L and R come from the separate lBean and rBean fields. A missing one throws
        // NullPointerException here, before any container moves.
        val lBean = bean.lBean!!
        val rBean = bean.rBean!!


        buttonStart.setButtonLayout(start.pX, start.pY)
        buttonSelect.setButtonLayout(select.pX, select.pY)

        buttonL.setButtonLayout(lBean.pX, lBean.pY)

        buttonR.setButtonLayout(rBean.pX, rBean.pY)
        buttonControl.setButtonLayout(control.pX, control.pY)
        // Unlike the other parts, the skill position is read from x and y.
        buttonSkill.setButtonLayout(skill.x, skill.y)

        // Posts the saved key alpha half a second after layout. The Handler binds to the calling
        // thread's Looper, so init must run on such a thread.
        Handler().postDelayed({
            EventBus.getDefault().post(AlphaEvent(bean.keyAlpha))
        }, 500)
    }


    fun reset() {
        val bean = getDefaultGbaBean()
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        val lBean = bean.lBean!!
        val rBean = bean.rBean!!


        buttonReset(buttonStart, start.pX, start.pY)
        buttonReset(buttonSelect, select.pX, select.pY)

        buttonReset(buttonL, lBean.pX, lBean.pY)
        buttonReset(buttonR, rBean.pX, rBean.pY)

        buttonReset(buttonControl, control.pX, control.pY)
        buttonReset(buttonSkill, skill.x, skill.y)
        // Reset sets alpha back to 1 immediately rather than keeping any saved value.
        EventBus.getDefault().post(AlphaEvent(1f))
    }

    fun getBean(alpha: Float): GbaBean {
        val bean = GbaBean()
        // The cross control is saved through setControl with its DragCrossView coordinates and
        // then its container coordinates, the same argument order the other setters use.
        bean.setControl(dragControl.getXY(), buttonControl.getXY())

        bean.setStart(dragStart.getXY(), buttonStart.getXY())
        bean.setSelect(dragSelect.getXY(), buttonSelect.getXY())

        bean.setL(dragL.getXY(), buttonL.getXY())
        bean.setR(dragR.getXY(), buttonR.getXY())

        // The skill group here has only A and B, so there are no X or Y keys to record.
        val skill = GbaSkillBean(buttonSkill.getXY())
        skill.setA(dragA.getXY())
        skill.setB(dragB.getXY())
        bean.skill = skill

        // Stores the caller's alpha unchanged, because no view alpha is read here.
        bean.keyAlpha = alpha

        return bean
    }

    /**
     * Fades only the inner keys, including the cross view; the six containers keep their own
     * alpha.
     */
    fun setAlpha(alpha: Float) {
        dragA.alpha = alpha
        dragB.alpha = alpha
        dragStart.alpha = alpha
        dragSelect.alpha = alpha
        dragL.alpha = alpha
        dragR.alpha = alpha
        dragControl.alpha = alpha
    }
}
