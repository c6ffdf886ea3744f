/*
 * Places the four draggable groups of the on-screen Md controller (start, select, skill and
 * control) from a saved or default MdBean, and reads their current positions back into a new
 * MdBean. init parses the JSON through getMdBean and moves each container with setButtonLayout.
 * reset does the same from getDefaultMdBean through buttonReset. Both post an AlphaEvent on the
 * default EventBus. getBean later reads each container's and inner view's getXY, so it reflects
 * any dragging done since. setAlpha applies one value to the inner drag views only.
 */
package com.garberix.emu.setting.model.viewholder

import android.os.Handler
import android.view.View
import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.handler.getDefaultMdBean
import com.garberix.emu.setting.handler.getMdBean
import com.garberix.emu.setting.model.bean.MdBean
import com.garberix.emu.setting.model.bean.group.MdSkillBean
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragCrossView
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout
import org.greenrobot.eventbus.EventBus

class MdViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Containers that init and reset move; getBean saves their getXY as each group's position.
     */
    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonSkill = getView(R.id.buttonSkill) as DragRelativeLayout
    private val buttonControl = getView(R.id.buttonControl) as DragRelativeLayout

    /**
     * Inner views whose own positions getBean reads and whose alpha setAlpha changes; init and
     * reset never move them directly.
     */
    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragC = getView(R.id.dragC) as DragButton
    private val dragX = getView(R.id.dragX) as DragButton
    private val dragY = getView(R.id.dragY) as DragButton
    private val dragZ = getView(R.id.dragZ) as DragButton
    private val dragControl = getView(R.id.dragControl) as DragCrossView
    private val dragStart = getView(R.id.dragStart) as DragButton
    private val dragSelect = getView(R.id.dragSelect) as DragButton

    /**
     * Each !! below throws NullPointerException if the bean from getMdBean lacks that group, and
     * this happens before any container is moved.
     */
    fun init(json: String?) {
        val bean = getMdBean(json)
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        buttonControl.setButtonLayout(control.pX, control.pY)
        buttonStart.setButtonLayout(start.pX, start.pY)
        buttonSelect.setButtonLayout(select.pX, select.pY)
        // The skill group keeps its position in x and y, while the other three groups use pX and
        // pY.
        buttonSkill.setButtonLayout(skill.x, skill.y)
        // Posted at once, so subscribers get the saved keyAlpha before init returns;
        // NesViewHolder.init delays the same post by 500 ms.
        EventBus.getDefault().post(AlphaEvent(bean.keyAlpha))
    }

    fun reset() {
        val bean = getDefaultMdBean()
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val skill = bean.skill!!
        buttonReset(buttonControl, control.pX, control.pY)
        buttonReset(buttonStart, start.pX, start.pY)
        buttonReset(buttonSelect, select.pX, select.pY)
        buttonReset(buttonSkill, skill.x, skill.y)
        // The default alpha 1f is posted 500 ms later on the Handler's thread, after the
        // buttonReset calls have run; NesViewHolder.reset posts it immediately.
        Handler().postDelayed({
            EventBus.getDefault().post(AlphaEvent(1f))
        }, 500)
    }

    /**
     * Builds a fresh MdBean from what is on screen, pairing each group's inner view position with
     * its container position. The holder stores no alpha, so the caller passes it in. Example:
     * right after reset, getBean(1f) holds the default container positions and keyAlpha 1f.
     */
    fun getBean(alpha: Float): MdBean {
        val bean = MdBean()
        bean.setControl(dragControl.getXY(), buttonControl.getXY())
        bean.setStart(dragStart.getXY(), buttonStart.getXY())
        bean.setSelect(dragSelect.getXY(), buttonSelect.getXY())
        // The skill group holds its container position plus six button positions: A, B, C, X, Y
        // and Z.
        val skill = MdSkillBean(buttonSkill.getXY())
        skill.setA(dragA.getXY())
        skill.setB(dragB.getXY())
        skill.setC(dragC.getXY())
        skill.setX(dragX.getXY())
        skill.setY(dragY.getXY())
        skill.setZ(dragZ.getXY())
        bean.skill = skill
        bean.keyAlpha = alpha
        return bean
    }

    /**
     * Covers the nine inner views; the four containers keep their own alpha.
     */
    fun setAlpha(value: kotlin.Float) {
        dragA.setAlpha(value)
        dragB.setAlpha(value)
        dragC.setAlpha(value)
        dragX.setAlpha(value)
        dragY.setAlpha(value)
        dragZ.setAlpha(value)
        dragStart.setAlpha(value)
        dragSelect.setAlpha(value)
        dragControl.setAlpha(value)
    }
}
