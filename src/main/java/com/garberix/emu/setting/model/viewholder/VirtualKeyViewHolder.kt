/*
 * Lays out a full virtual key set of sixteen DragRelativeLayout containers, each paired with a
 * drag widget. Positions are computed as fixed fractions of the screen size. init attaches a click
 * handler to getAll that collects every widget and container position into a KeyBean and logs it
 * as JSON, then calls initData to place the containers. reset moves the same containers through
 * buttonReset. Both methods use width = screen width + backButtonHight and height = screen height,
 * with identical fractions, so a changed position must be edited in reset and initData alike.
 * Nothing here reads saved positions.
 */
package com.garberix.emu.setting.model.viewholder

import android.util.Log
import android.view.View

import com.garberix.base.common.BaseViewHolder
import com.garberix.base.manager.backButtonHight
import com.garberix.base.sdk.getScreenHeight
import com.garberix.base.sdk.getScreenWidth
import com.garberix.emu.R
import com.garberix.emu.setting.model.bean.KeyBean
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.drag.DragButton
import com.garberix.emu.widget.drag.DragCrossView
import com.garberix.emu.widget.drag.DragRelativeLayout
import com.garberix.emu.widget.drag.DragRockerView
import com.garberix.emu.widget.drag.buttonReset
import com.garberix.emu.widget.drag.setButtonLayout

@Suppress("PrivatePropertyName")
class VirtualKeyViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Clicking this view dumps the current layout to the log; it does not save it.
     */
    private val getAll = getView<View>(R.id.getAll)

    private val buttonControl = getView(R.id.buttonControl) as DragRelativeLayout
    private val buttonRocker = getView(R.id.buttonRocker) as DragRelativeLayout
    private val buttonA = getView(R.id.buttonA) as DragRelativeLayout
    private val buttonB = getView(R.id.buttonB) as DragRelativeLayout
    private val buttonC = getView(R.id.buttonC) as DragRelativeLayout
    private val buttonX = getView(R.id.buttonX) as DragRelativeLayout
    private val buttonY = getView(R.id.buttonY) as DragRelativeLayout
    private val buttonZ = getView(R.id.buttonZ) as DragRelativeLayout
    private val buttonStart = getView(R.id.buttonStart) as DragRelativeLayout
    private val buttonSelect = getView(R.id.buttonSelect) as DragRelativeLayout
    private val buttonL = getView(R.id.buttonL) as DragRelativeLayout
    private val buttonLB = getView(R.id.buttonLB) as DragRelativeLayout
    private val buttonLT = getView(R.id.buttonLT) as DragRelativeLayout
    private val buttonR = getView(R.id.buttonR) as DragRelativeLayout
    private val buttonRB = getView(R.id.buttonRB) as DragRelativeLayout
    private val buttonRT = getView(R.id.buttonRT) as DragRelativeLayout
    private val dragControl = getView(R.id.dragControl) as DragCrossView
    private val dragRocker = getView(R.id.dragRocker) as DragRockerView
    private val dragA = getView(R.id.dragA) as DragButton
    private val dragB = getView(R.id.dragB) as DragButton
    private val dragC = getView(R.id.dragC) as DragButton
    private val dragX = getView(R.id.dragX) as DragButton
    private val dragY = getView(R.id.dragY) as DragButton
    private val dragZ = getView(R.id.dragZ) as DragButton
    private val dragStart = getView(R.id.dragStart) as DragButton
    private val dragSelect = getView(R.id.dragSelect) as DragButton
    private val dragL = getView(R.id.dragL) as DragButton
    private val dragLB = getView(R.id.dragLB) as DragButton
    private val dragLT = getView(R.id.dragLT) as DragButton
    private val dragR = getView(R.id.dragR) as DragButton
    private val dragRB = getView(R.id.dragRB) as DragButton
    private val dragRT = getView(R.id.dragRT) as DragButton

    fun init() {
        getAll.setOnClickListener {
            // Most setters also take the widget's name, but C and Z are stored without one.
            val bean = KeyBean()
            bean.setControl(dragControl.getXY(), buttonControl.getXY())
            bean.setRocker(dragRocker.getXY(), buttonRocker.getXY())
            bean.setStart(dragStart.name, dragStart.getXY(), buttonStart.getXY())
            bean.setSelect(dragSelect.name, dragSelect.getXY(), buttonSelect.getXY())
            bean.setL(dragL.name, dragL.getXY(), buttonL.getXY())
            bean.setLB(dragLB.name, dragLB.getXY(), buttonLB.getXY())
            bean.setLT(dragLT.name, dragLT.getXY(), buttonLT.getXY())
            bean.setR(dragR.name, dragR.getXY(), buttonR.getXY())
            bean.setRB(dragRB.name, dragRB.getXY(), buttonRB.getXY())
            bean.setRT(dragRT.name, dragRT.getXY(), buttonRT.getXY())
            bean.setA(dragA.name, dragA.getXY(), buttonA.getXY())
            bean.setB(dragB.name, dragB.getXY(), buttonB.getXY())
            bean.setC(dragC.getXY(), buttonC.getXY())
            bean.setX(dragX.name, dragX.getXY(), buttonX.getXY())
            bean.setY(dragY.name, dragY.getXY(), buttonY.getXY())
            bean.setZ(dragZ.getXY(), buttonZ.getXY())

            // The JSON is logged only, at error level under the tag "key"; it is not stored or
            // returned.
            Log.e("key", "${getJson(bean)}")
        }

        // Initial placement runs after the listener is attached but does not depend on it.
        initData()
    }

    fun reset() {
        // Example: with width 2000 and height 1000, buttonA goes to (1403.4, 566.7). reset passes
        // those floats unrounded, while initData truncates them to (1403, 566).
        val width = (getScreenWidth() + backButtonHight).toFloat()
        val height = getScreenHeight().toFloat()

        // The A, B and C containers share y 0.5667 and step right by about 0.0987 of the width. X,
        // Y and Z follow the same step at y 0.7815.
        buttonReset(buttonA, width * 0.7017f, height * 0.5667f)
        buttonReset(buttonB, width * 0.8004f, height * 0.5667f)
        buttonReset(buttonC, width * 0.8991f, height * 0.5667f)

        buttonReset(buttonX, width * 0.6577f, height * 0.7815f)
        buttonReset(buttonY, width * 0.756f, height * 0.7815f)
        buttonReset(buttonZ, width * 0.8547f, height * 0.7815f)

        buttonReset(buttonStart, width * 0.4923f, height * 0.8176f)
        buttonReset(buttonSelect, width * 0.3726f, height * 0.8176f)

        // L, LB and LT get identical positions at the top edge (y 0), as do R, RB and RT, so each
        // group overlaps until dragged apart.
        buttonReset(buttonL, width * 0.0568f, 0f)
        buttonReset(buttonLB, width * 0.0568f, 0f)
        buttonReset(buttonLT, width * 0.0568f, 0f)

        buttonReset(buttonR, width * 0.8291f, 0f)
        buttonReset(buttonRB, width * 0.8291f, 0f)
        buttonReset(buttonRT, width * 0.8291f, 0f)

        // Control and rocker share x 0.0137 and differ only in y.
        buttonReset(buttonControl, width * 0.0137f, height * 0.1537f)
        buttonReset(buttonRocker, width * 0.0137f, height * 0.5574f)
    }

    private fun initData() {
        val width = (getScreenWidth() + backButtonHight).toFloat()
        val height = getScreenHeight().toFloat()

        // toInt truncates toward zero, so positions can sit up to one pixel left of or above the
        // fractions used in reset.
        buttonControl.setButtonLayout((width * 0.0137f).toInt(), (height * 0.1537f).toInt())
        buttonRocker.setButtonLayout((width * 0.0137f).toInt(), (height * 0.5574f).toInt())

        buttonA.setButtonLayout((width * 0.7017f).toInt(), (height * 0.5667f).toInt())
        buttonB.setButtonLayout((width * 0.8004f).toInt(), (height * 0.5667f).toInt())
        buttonC.setButtonLayout((width * 0.8991f).toInt(), (height * 0.5667f).toInt())

        buttonX.setButtonLayout((width * 0.6577f).toInt(), (height * 0.7815f).toInt())
        buttonY.setButtonLayout((width * 0.756f).toInt(), (height * 0.7815f).toInt())
        buttonZ.setButtonLayout((width * 0.8547f).toInt(), (height * 0.7815f).toInt())

        buttonStart.setButtonLayout((width * 0.4923f).toInt(), (height * 0.8176f).toInt())
        buttonSelect.setButtonLayout((width * 0.3726f).toInt(), (height * 0.8176f).toInt())

        // These y values are the literal 0, not a fraction of height.
        buttonL.setButtonLayout((width * 0.0568f).toInt(), 0)
        buttonLB.setButtonLayout((width * 0.0568f).toInt(), 0)
        buttonLT.setButtonLayout((width * 0.0568f).toInt(), 0)

        buttonR.setButtonLayout((width * 0.8291f).toInt(), 0)
        buttonRB.setButtonLayout((width * 0.8291f).toInt(), 0)
        buttonRT.setButtonLayout((width * 0.8291f).toInt(), 0)
    }
}
