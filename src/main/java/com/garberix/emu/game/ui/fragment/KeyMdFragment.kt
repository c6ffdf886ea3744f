/*
 * Gamepad fragment for PicoDrive, built from that core's saved key layout. initView creates the
 * ViewHolder, which places every control and reads the key alpha. Each MotionEvent then goes from
 * touchEvent to handleTouch. There, a pointer that lands on the direction pad or the skip button
 * owns that control until it lifts. Every other pointer is hit-tested against the eight buttons.
 * Their bits are merged into keyState beside the direction bits the pad keeps, and sendCommand is
 * called after each update. pressedStates, touchedStates, keyState and the two pointer-id fields
 * are shared between the fragment and its inner ViewHolder.
 */
package com.garberix.emu.game.ui.fragment

import android.graphics.Point
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.control.rocker.DirectionView
import com.garberix.control.rocker.OnTouchControlListener
import com.garberix.emu.R
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.getDrawableFromAngle
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.setting.handler.getMdBean
import com.garberix.emu.widget.drag.DragSkipButton
import com.garberix.emu.widget.drag.setButtonLayout

/**
 * md游戏按键: the PicoDrive pad, laid out from the key layout saved for "PicoDrive".
 */
class KeyMdFragment : GamepadFragment() {
    /**
     * Each create call returns a new fragment; the layout is only loaded later, in initView.
     */
    companion object Factory {
        fun create() = KeyMdFragment()
    }

    /**
     * Stays null until initView, so onStart and touchEvent do nothing before the view exists.
     */
    private var viewHolder: ViewHolder? = null

    /**
     * -1 means no pointer owns the control; otherwise it is the pointer id driving it.
     */
    private var directionPointerId = -1
    /**
     * Uses the same rule for the drag skip button: -1 when free, otherwise the id of the owning
     * pointer.
     */
    private var skipPointerId = -1
    /**
     * Holds 1.0 until loadConfig reads the saved value. It is then applied in onStart through
     * updateAlpha and after every touch event through applyAlpha.
     */
    private var keyAlpha = 1.0f

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_key_content_md)
    }

    /**
     * The ViewHolder has to exist before loadConfig runs, because loadConfig reaches the views
     * through it.
     */
    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        viewHolder?.loadConfig(getKeyJson("PicoDrive"))
    }

    /**
     * Applies the alpha again each time the fragment starts, so a value loaded earlier also shows
     * after the fragment comes back.
     */
    override fun onStart() {
        super.onStart()
        viewHolder?.updateAlpha()
    }

    /**
     * Every event goes to the ViewHolder. Nothing happens until initView has created it.
     */
    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouch(event)
    }

    /**
     * Clears the map and refills it with false for the eight buttons and the direction pad, so it
     * always holds exactly those nine keys afterwards; loadConfig calls it before placing the
     * controls.
     */
    fun resetPressedStates() {
        pressedStates.clear()
        pressedStates[R.id.buttonA] = false
        pressedStates[R.id.buttonB] = false
        pressedStates[R.id.buttonC] = false
        pressedStates[R.id.buttonX] = false
        pressedStates[R.id.buttonY] = false
        pressedStates[R.id.buttonZ] = false
        pressedStates[R.id.buttonStart] = false
        pressedStates[R.id.buttonSelect] = false
        pressedStates[R.id.controlDirection] = false
    }

    /**
     * Unlike pressedStates, this map has no entry for the direction pad. handleTouch rebuilds it
     * at the start of every event, so it reflects only the event being handled.
     */
    fun resetTouchedStates() {
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonC] = false
        touchedStates[R.id.buttonX] = false
        touchedStates[R.id.buttonY] = false
        touchedStates[R.id.buttonZ] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    /**
     * An inner class, so it can read and write the fragment's keyState, keyAlpha and pointer-id
     * fields directly.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Each of these casts throws ClassCastException if the layout holds a different view type
         * under that id.
         */
        private val directionView = getView(R.id.controlDirection) as DirectionView
        private val startButton = getView(R.id.buttonStart) as AppCompatButton
        private val selectButton = getView(R.id.buttonSelect) as AppCompatButton
        private val buttonA = getView(R.id.buttonA) as AppCompatButton
        private val buttonB = getView(R.id.buttonB) as AppCompatButton
        private val buttonC = getView(R.id.buttonC) as AppCompatButton
        private val buttonX = getView(R.id.buttonX) as AppCompatButton
        private val buttonY = getView(R.id.buttonY) as AppCompatButton
        private val buttonZ = getView(R.id.buttonZ) as AppCompatButton
        private val skipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The pad reports up as positive; the key bits take up as negative.
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })
            // On release the pad goes back to its resting image, replacing whichever highlight the
            // direction callbacks last set.
            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_normal)
                }
            })
            // The straight image points right and the oblique one up-right; the rest are turned.
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {
                override fun upper() {
                    directionView.background = getDrawableFromAngle(currActivity, -90f, R.mipmap.md_square_straight_highlight)
                }

                override fun under() {
                    directionView.background = getDrawableFromAngle(currActivity, 90f, R.mipmap.md_square_straight_highlight)
                }

                override fun left() {
                    directionView.background = getDrawableFromAngle(currActivity, 180f, R.mipmap.md_square_straight_highlight)
                }

                override fun right() {
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_straight_highlight)
                }

                // Turning the up-right image by -90, the same turn that makes right into up, makes
                // it point up-left.
                override fun upperLeft() {
                    directionView.background = getDrawableFromAngle(currActivity, -90f, R.mipmap.md_square_oblique_highlight)
                }

                // Turning up-right by 180 makes it point down-left.
                override fun leftLower() {
                    directionView.background = getDrawableFromAngle(currActivity, 180f, R.mipmap.md_square_oblique_highlight)
                }

                // Turning up-right by 90, the same turn that makes right into down, makes it point
                // down-right.
                override fun lowRight() {
                    directionView.background = getDrawableFromAngle(currActivity, 90f, R.mipmap.md_square_oblique_highlight)
                }

                override fun upperRight() {
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_oblique_highlight)
                }
            })
            // Passes the skip button's flag straight to skipGame.
            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(bool: Boolean) {
                    skipGame(bool)
                }
            })
        }

        /**
         * Places the controls where the saved layout put them; a layout missing a part throws.
         */
        fun loadConfig(config: String?) {
            // The pad's shock setting is read again on every load, so a load picks up its current
            // value.
            directionView.setShock(iShock())
            resetPressedStates()
            val mdBean = getMdBean(config)
            keyAlpha = mdBean.keyAlpha
            val start = mdBean.start!!
            val select = mdBean.select!!
            val control = mdBean.control!!
            val skill = mdBean.skill!!
            val aBean = skill.aBean!!
            val bBean = skill.bBean!!
            val cBean = skill.cBean!!
            val xBean = skill.xBean!!
            val yBean = skill.yBean!!
            val zBean = skill.zBean!!
            // Every control is placed at the x and y taken from its entry in the parsed layout.
            directionView.setButtonLayout(control.x, control.y)
            startButton.setButtonLayout(start.x, start.y)
            selectButton.setButtonLayout(select.x, select.y)
            buttonA.setButtonLayout(aBean.x, aBean.y)
            buttonB.setButtonLayout(bBean.x, bBean.y)
            buttonC.setButtonLayout(cBean.x, cBean.y)
            buttonX.setButtonLayout(xBean.x, xBean.y)
            buttonY.setButtonLayout(yBean.x, yBean.y)
            buttonZ.setButtonLayout(zBean.x, zBean.y)
        }

        /**
         * The skip button keeps its own alpha.
         */
        fun updateAlpha() {
            directionView.alpha = keyAlpha
            startButton.alpha = keyAlpha
            selectButton.alpha = keyAlpha
            buttonA.alpha = keyAlpha
            buttonB.alpha = keyAlpha
            buttonC.alpha = keyAlpha
            buttonX.alpha = keyAlpha
            buttonY.alpha = keyAlpha
            buttonZ.alpha = keyAlpha
        }

        /**
         * Walks every pointer in the event. Release or move for an owned control comes first, then
         * a new claim on the skip button or the pad, and otherwise a button hit test. Alpha is
         * applied once after the loop.
         */
        fun handleTouch(event: MotionEvent) {
            val pointerCount = event.pointerCount
            // Id of the pointer that went down or up in this event.
            val actionId = event.getPointerId(event.actionIndex)
            // Collects the button bits of all pointers handled so far in this event, so that two
            // fingers on two buttons both count.
            var currentKeyState = 0
            resetTouchedStates()
            for (i in 0 until pointerCount) {
                // Coordinates are truncated to whole pixels for the hit tests and the pad.
                val point = Point(event.getX(i).toInt(), event.getY(i).toInt())
                val pointerId = event.getPointerId(i)
                // A pointer that owns the pad or the skip button keeps it until that pointer lifts.
                if (pointerId == directionPointerId) {
                    // While isNotActionUp holds for the pad's own pointer, that pointer only
                    // drives the pad and is never hit-tested against the buttons.
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        directionView.moveEvent(point)
                        continue
                    } else if (pointerId == actionId) {
                        directionView.upEvent(point)
                        directionPointerId = -1
                        continue
                    }
                }
                if (pointerId == skipPointerId) {
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        skipButton.moveEvent(event)
                        continue
                    } else if (pointerId == actionId) {
                        // Ends the drag on the skip button and frees it for the next pointer that
                        // lands on it.
                        skipButton.upEvent(0)
                        skipPointerId = -1
                        continue
                    }
                }
                // Only the pointer going down in this event can claim the pad or the skip button.
                if (isTouchInView(skipButton, point, pointerId, pointerCount, event) && actionId == pointerId) {
                    skipPointerId = pointerId
                    skipButton.downEvent(event, 0)
                } else if (isTouchInView(directionView, point, pointerId, pointerCount, event) && actionId == pointerId) {
                    directionPointerId = pointerId
                    directionView.downEvent(point)
                } else {
                    // Buttons of all pointers in this event add up; the direction bits 4 to 7 stay.
                    currentKeyState = currentKeyState or hitButtonMask(point, pointerId, pointerCount, event)
                    // Example: a finger on A and then a finger on B. The first pass sets keyState
                    // to its kept bits 4 to 7 plus bitUnit shl 8. The second pass adds bitUnit shl
                    // 0. Bits left over from an earlier event are dropped.
                    val mask = (bitUnit shl 4) or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                    keyState = mask and keyState
                    keyState = keyState or currentKeyState
                    // Runs once for each pointer that reaches this branch, so one event can send
                    // more than one command.
                    sendCommand()
                }
            }
            // Called after the loop so the alpha still holds after any image changes made during
            // the event.
            applyAlpha(keyAlpha)
        }

        /**
         * Bit of the first button under the pointer, or 0: start 3, select 2, C 10, Z 11, A 8, B 0,
         * X 9, Y 1.
         */
        fun hitButtonMask(point: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            // The first matching button wins, and the buttons after it are not dispatched for this
            // pointer. For example, a point where A and B overlap yields bitUnit shl 8, because A
            // is tested before B.
            return when {
                dispatchTouch(startButton, point, pointerId, pointerCount, event) -> bitUnit shl 3
                dispatchTouch(selectButton, point, pointerId, pointerCount, event) -> bitUnit shl 2
                dispatchTouch(buttonC, point, pointerId, pointerCount, event) -> bitUnit shl 10
                dispatchTouch(buttonZ, point, pointerId, pointerCount, event) -> bitUnit shl 11
                dispatchTouch(buttonA, point, pointerId, pointerCount, event) -> bitUnit shl 8
                dispatchTouch(buttonB, point, pointerId, pointerCount, event) -> bitUnit shl 0
                dispatchTouch(buttonX, point, pointerId, pointerCount, event) -> bitUnit shl 9
                dispatchTouch(buttonY, point, pointerId, pointerCount, event) -> bitUnit shl 1
                else -> 0
            }
        }
    }
}
