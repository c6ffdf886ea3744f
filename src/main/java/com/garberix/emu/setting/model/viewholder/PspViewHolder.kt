/*
 * Places a PSP-style set of draggable controls on screen, using seven DragRelativeLayout
 * containers and ten drag widgets that are looked up once when the holder is built. The layout
 * must contain every id cast here with exactly that view type. init restores container positions
 * from a JSON string and, after a delay, broadcasts the saved key alpha through EventBus. reset
 * moves the same containers to the positions from getDefaultPspBean and broadcasts full opacity.
 * getBean reads both container and widget positions into a new PspBean, and setAlpha applies one
 * opacity to the widgets only.
 */
package com.garberix.emu.setting.model.viewholder

import android.os.Handler
import android.view.View

import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.handler.getDefaultPspBean
import com.garberix.emu.setting.model.bean.PspBean
import com.garberix.emu.setting.model.bean.group.PspSkillBean
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.tools.getObject
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragCrossView
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.DragRockerView
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout

import org.greenrobot.eventbus.EventBus

@Suppress("PrivatePropertyName")
class PspViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * init and reset move these containers, and getBean reads them back; buttonSkill's position is
     * saved in PspSkillBean together with the four face-button positions.
     */
    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonControl = getView(R.id.buttonControl) as DragRelativeLayout
    private val buttonRocker = getView(R.id.buttonRocker) as DragRelativeLayout
    private val buttonSkill = getView(R.id.buttonSkill) as DragRelativeLayout
    private val buttonL = getView(R.id.buttonL) as DragRelativeLayout
    private val buttonR = getView(R.id.buttonR) as DragRelativeLayout

    /**
     * init and reset never move these widgets directly; getBean reads their positions and setAlpha
     * changes their opacity.
     */
    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragX = getView(R.id.dragX) as DragButton
    private val dragY = getView(R.id.dragY) as DragButton
    private val dragStart = getView(R.id.dragStart) as DragButton
    private val dragSelect = getView(R.id.dragSelect) as DragButton
    private val dragL = getView(R.id.dragL) as DragButton
    private val dragR = getView(R.id.dragR) as DragButton
    private val dragControl = getView(R.id.dragControl) as DragCrossView
    private val dragRocker = getView(R.id.dragRocker) as DragRockerView

    fun init(json: String?) {
        // Each of the seven sections is dereferenced with !!, so one missing section throws
        // NullPointerException here, before any container has moved.
        val bean: PspBean = getObject(json, PspBean::class.java)
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val rocker = bean.rocker!!
        val lBean = bean.lBean!!
        val rBean = bean.rBean!!
        val skill = bean.skill!!

        buttonStart.setButtonLayout(start.pX, start.pY)
        buttonSelect.setButtonLayout(select.pX, select.pY)
        // The skill section is read through x and y, unlike the other sections, which use pX and
        // pY.
        buttonSkill.setButtonLayout(skill.x, skill.y)
        buttonL.setButtonLayout(lBean.pX, lBean.pY)
        buttonR.setButtonLayout(rBean.pX, rBean.pY)
        buttonControl.setButtonLayout(control.pX, control.pY)
        buttonRocker.setButtonLayout(rocker.pX, rocker.pY)

        // Posts the saved alpha half a second after layout. This Handler binds to the calling
        // thread's Looper, so init must run on a thread that has one, such as the main thread.
        Handler().postDelayed({
            // The widgets do not get this alpha directly here; it only reaches them as an
            // AlphaEvent posted to whatever is subscribed.
            EventBus.getDefault().post(AlphaEvent(bean.keyAlpha))
        }, 500)
    }

    fun reset() {
        val bean = getDefaultPspBean()
        val start = bean.start!!
        val select = bean.select!!
        val control = bean.control!!
        val rocker = bean.rocker!!
        val lBean = bean.lBean!!
        val rBean = bean.rBean!!
        val skill = bean.skill!!

        // The default sections go through buttonReset rather than setButtonLayout, in the same
        // container order as init.
        buttonReset(buttonStart, start.pX, start.pY)
        buttonReset(buttonSelect, select.pX, select.pY)
        buttonReset(buttonSkill, skill.x, skill.y)
        buttonReset(buttonL, lBean.pX, lBean.pY)
        buttonReset(buttonR, rBean.pX, rBean.pY)
        buttonReset(buttonControl, control.pX, control.pY)
        buttonReset(buttonRocker, rocker.pX, rocker.pY)

        // Opacity is reset to 1.0f regardless of the default bean's keyAlpha.
        EventBus.getDefault().post(AlphaEvent(1.0f))
    }

    /**
     * Each setter pairs a widget's position with its container's position. A, B, X and Y are
     * grouped under the single skill container position. The alpha is taken from the caller and
     * not read from any view.
     */
    fun getBean(alpha: Float): PspBean {
        val bean = PspBean()
        bean.setControl(dragControl.getXY(), buttonControl.getXY())
        bean.setRocker(dragRocker.getXY(), buttonRocker.getXY())
        bean.setStart(dragStart.getXY(), buttonStart.getXY())
        bean.setSelect(dragSelect.getXY(), buttonSelect.getXY())
        bean.setL(dragL.getXY(), buttonL.getXY())
        bean.setR(dragR.getXY(), buttonR.getXY())
        val skill = PspSkillBean(buttonSkill.getXY())
        skill.setA(dragA.getXY())
        skill.setB(dragB.getXY())
        skill.setX(dragX.getXY())
        skill.setY(dragY.getXY())
        bean.skill = skill
        bean.keyAlpha = alpha
        return bean
    }

    /**
     * Only the drag widgets change opacity; the containers keep theirs.
     */
    fun setAlpha(value: Float) {
        dragA.alpha = value
        dragB.alpha = value
        dragX.alpha = value
        dragY.alpha = value
        dragStart.alpha = value
        dragSelect.alpha = value
        dragL.alpha = value
        dragR.alpha = value
        dragControl.alpha = value
        dragRocker.alpha = value
    }
}
