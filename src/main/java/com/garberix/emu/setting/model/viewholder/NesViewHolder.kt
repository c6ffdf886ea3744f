/*
 * Runs the same flow as MdViewHolder for the Nes layout. init places the start, select, control
 * and skill containers from getNesBean(json), and reset places them from getDefaultNesBean.
 * getBean reads every container and inner view back into a new NesBean. The skill group has four
 * buttons (A, B, X and Y) instead of six. The alpha timing is the reverse of MdViewHolder: init
 * posts the saved keyAlpha after 500 ms, while reset posts 1f at once.
 */
package com.garberix.emu.setting.model.viewholder

import android.os.Handler
import android.view.View
import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.handler.getDefaultNesBean
import com.garberix.emu.setting.handler.getNesBean
import com.garberix.emu.setting.model.bean.NesBean
import com.garberix.emu.setting.model.bean.group.NesSkillBean
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragCrossView
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout
import org.greenrobot.eventbus.EventBus

class NesViewHolder(view: View) : BaseViewHolder(view) {

    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonSkill = getView(R.id.buttonSkill) as DragRelativeLayout
    private val buttonControl = getView(R.id.buttonControl) as DragRelativeLayout

    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragX = getView(R.id.dragX) as DragButton
    private val dragY = getView(R.id.dragY) as DragButton
    private val dragControl = getView(R.id.dragControl) as DragCrossView
    private val dragSelect = getView(R.id.dragSelect) as DragButton
    private val dragStart = getView(R.id.dragStart) as DragButton

    /**
     * Like MdViewHolder.init, the saved keyAlpha is restored here, after 500 ms.
     */
    fun init(json: String?) {
        // The !! reads throw if the parsed bean lacks a group, and they do so before any container
        // moves.
        val bean = getNesBean(json)
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        buttonStart.setButtonLayout(start.pX, start.pY)
        buttonSelect.setButtonLayout(select.pX, select.pY)
        buttonControl.setButtonLayout(control.pX, control.pY)
        // The skill position comes from x and y, not pX and pY.
        buttonSkill.setButtonLayout(skill.x, skill.y)
        // The lambda captures bean, so the keyAlpha parsed here is posted even if reset runs
        // within the 500 ms. In that case subscribers see 1f first and then this saved value.
        Handler().postDelayed({
            EventBus.getDefault().post(AlphaEvent(bean.keyAlpha))
        }, 500)
    }

    fun reset() {
        val bean = getDefaultNesBean()
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        buttonReset(buttonStart, start.pX, start.pY)
        buttonReset(buttonSelect, select.pX, select.pY)
        buttonReset(buttonControl, control.pX, control.pY)
        buttonReset(buttonSkill, skill.x, skill.y)
        // Posted synchronously, so subscribers receive 1f before reset returns.
        EventBus.getDefault().post(AlphaEvent(1f))
    }

    /**
     * Pairs each group's inner view position with its container position. alpha comes from the
     * caller, because the holder keeps no alpha of its own.
     */
    fun getBean(alpha: Float): NesBean {
        val bean = NesBean()
        bean.setControl(dragControl.getXY(), buttonControl.getXY())
        bean.setSelect(dragSelect.getXY(), buttonSelect.getXY())
        bean.setStart(dragStart.getXY(), buttonStart.getXY())
        // Four skill buttons; this layout has no C or Z views.
        val skill = NesSkillBean(buttonSkill.getXY())
        skill.setA(dragA.getXY())
        skill.setB(dragB.getXY())
        skill.setX(dragX.getXY())
        skill.setY(dragY.getXY())
        bean.skill = skill
        bean.keyAlpha = alpha
        return bean
    }

    /**
     * Covers the seven inner views; the containers are left as they are.
     */
    fun setAlpha(value: kotlin.Float) {
        dragA.setAlpha(value)
        dragB.setAlpha(value)
        dragX.setAlpha(value)
        dragY.setAlpha(value)
        dragStart.setAlpha(value)
        dragSelect.setAlpha(value)
        dragControl.setAlpha(value)
    }
}
