/*
 * Drives the FC control layout editor. init places the start, select, rocker and skill containers
 * from a JSON string, and reset moves them to default positions. getBean reads the current
 * positions back into an FcBean. init and reset post alpha as an AlphaEvent over EventBus rather
 * than calling setAlpha directly, while setAlpha applies a value to the seven drag views. getBean
 * takes the alpha from its caller, so the caller must keep the last value.
 */
package com.garberix.emu.setting.model.viewholder

import android.os.Handler
import android.view.View

import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.handler.getDefaultFcBean
import com.garberix.emu.setting.handler.getFcBean
import com.garberix.emu.setting.model.bean.FcBean
import com.garberix.emu.setting.model.bean.group.FcSkillBean
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.DragRockerView
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout

import org.greenrobot.eventbus.EventBus

class FcViewHolder(
    view: View
) : BaseViewHolder(view) {

    /**
     * The four DragRelativeLayout containers carry group positions. The DragButton and
     * DragRockerView fields below are the keys inside them, and setAlpha fades only those keys.
     */
    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonRocker = getView(R.id.buttonRocker) as DragRelativeLayout
    private val buttonSkill = getView(R.id.buttonSkill) as DragRelativeLayout

    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragX = getView(R.id.dragX) as DragButton
    private val dragY = getView(R.id.dragY) as DragButton
    private val dragRocker = getView(R.id.dragRocker) as DragRockerView
    private val dragStart = getView(R.id.dragStart) as DragButton
    private val dragSelect = getView(R.id.dragSelect) as DragButton

    fun init(
        json: String?
    ) {
        val bean = getFcBean(json)
        // Every part must be non-null in the parsed bean, or init throws NullPointerException
        // before any layout changes.
        val start = bean.start!!
        val select = bean.select!!
        val rocker = bean.rocker!!
        val skill = bean.skill!!

        buttonStart.setButtonLayout(start.pX, start.pY)
        buttonSelect.setButtonLayout(select.pX, select.pY)
        buttonRocker.setButtonLayout(rocker.pX, rocker.pY)
        // The skill group stores its position as x and y, not as pX and pY like the other parts.
        buttonSkill.setButtonLayout(skill.x, skill.y)
        // The saved alpha is posted half a second later, after the layout pass. This Handler() has
        // no Looper argument, so init must run on a thread with a Looper.
        Handler().postDelayed({
            EventBus.getDefault().post(AlphaEvent(bean.keyAlpha))
        }, 500)
    }


    fun reset() {
        val bean = getDefaultFcBean()
        val start = bean.start!!
        val select = bean.select!!
        val rocker = bean.rocker!!
        val skill = bean.skill!!

        buttonReset(buttonStart, start.pX, start.pY)
        buttonReset(buttonSelect, select.pX, select.pY)
        buttonReset(buttonRocker, rocker.pX, rocker.pY)
        buttonReset(buttonSkill, skill.x, skill.y)
        // Reset always restores full opacity by posting alpha 1 at once, unlike the delayed post
        // in init.
        EventBus.getDefault().post(AlphaEvent(1f))
    }

    fun getBean(alpha: Float): FcBean {
        val bean = FcBean()
        // Each setter gets the inner drag view's coordinates first and its container's coordinates
        // second.
        bean.setRocker(dragRocker.getXY(), buttonRocker.getXY())
        bean.setSelect(dragSelect.getXY(), buttonSelect.getXY())
        bean.setStart(dragStart.getXY(), buttonStart.getXY())

        // The skill bean is built from its container position, and then each of the four face keys
        // adds its own coordinates.
        val skill = FcSkillBean(buttonSkill.getXY())
        skill.setA(dragA.getXY())
        skill.setB(dragB.getXY())
        skill.setX(dragX.getXY())
        skill.setY(dragY.getXY())
        bean.skill = skill

        // Alpha is not read back from the views; the value passed in is stored as it is.
        bean.keyAlpha = alpha

        return bean
    }

    /**
     * Containers keep full opacity; only the seven inner key views change.
     */
    fun setAlpha(alpha: Float) {
        dragA.alpha = alpha
        dragB.alpha = alpha
        dragX.alpha = alpha
        dragY.alpha = alpha
        dragStart.alpha = alpha
        dragSelect.alpha = alpha
        dragRocker.alpha = alpha
    }

}
