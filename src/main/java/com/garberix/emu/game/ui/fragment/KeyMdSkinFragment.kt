/*
 * Turns multi-touch events into gamepad key state for an on-screen skin with a direction pad, a
 * drag skip button and eight face and system buttons. handleTouch sends each pointer of a
 * MotionEvent to the pad, the skip button or the buttons. The pointer ids that own the pad and the
 * skip button (-1 for none) are kept across events, so a finger that started on them keeps control
 * while it moves, while every other pointer is hit-tested again on each event. Button hits become
 * bits in keyState, next to the kept direction bits, before sendCommand runs.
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
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.getDrawableFromAngle
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.widget.drag.DragSkipButton

/**
 * Touch input reaches this class through touchEvent, and until initView has built the ViewHolder
 * every event is dropped.
 */
class KeyMdSkinFragment : GamepadFragment() {

    /**
     * Null until initView runs; touchEvent and onStart use safe calls, so before that they do
     * nothing.
     */
    private var viewHolder: ViewHolder? = null

    /**
     * Id of the pointer that went down on the pad, or -1 when no finger owns it; later moves of
     * that finger go to the pad without a hit test, even outside its bounds.
     */
    private var directionPointerId = -1
    /**
     * Id of the pointer holding the skip button, or -1; handleTouch clears it only when that
     * pointer lifts.
     */
    private var skipPointerId = -1

    /**
     * Opacity given to the pad and buttons in applyButtonAlpha and passed to applyAlpha after each
     * touch event; nothing in this class reassigns it, so it stays 1f.
     */
    private var buttonAlpha = 1f

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? =  inflater.createView(container,R.layout.fragment_key_content_md_skin)

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the opacity is applied again after the fragment returns from the
        // background.
        viewHolder?.applyButtonAlpha()
    }

    override fun touchEvent(event: MotionEvent) { viewHolder?.handleTouch(event) }

    /**
     * Resets the touched state of the eight face and system buttons to false; the pad and skip
     * button are not included.
     */
    fun resetTouchedStates() {
        // Clearing first also removes keys for any other ids, so after this the map holds just
        // these eight entries.
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonX] = false
        touchedStates[R.id.buttonY] = false
        touchedStates[R.id.buttonC] = false
        touchedStates[R.id.buttonZ] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    /**
     * Inner class so its listeners can reach the fragment's keyState, skipGame and pointer ids;
     * all views are looked up and cast once here, so a layout with a different view type fails
     * during initView.
     */
    private inner class ViewHolder(view: View) :BaseViewHolder(view) {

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
            directionView.setShock(iShock())
            directionView.setTouchControlListener(object : OnTouchControlListener{
                // The vertical percent is negated before updateDirectionKeys, which flips the sign
                // of that axis relative to what DirectionView reports.
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) = updateDirectionKeys(horizontalPercent,-verticalPercent)
            })

            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                // When the pad is released its background goes back to the normal image, whatever
                // direction was shown.
                override fun actionUp() { directionView.setBackground(currActivity.getDrawable(R.mipmap.md_skin_key_direction_normal)) }
            })

            // Two images cover all eight directions: straight ones pass
            // md_skin_key_direction_right to getDrawableFromAngle with -90, 90 or 180 (right uses
            // it as is), and diagonals pass the right_bottom image with 180, 90, 0 or -90.
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {

                override fun upper() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, -90F, R.mipmap.md_skin_key_direction_right)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun under() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, 90F, R.mipmap.md_skin_key_direction_right)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun left() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, 180F, R.mipmap.md_skin_key_direction_right)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun right() {
                    directionView.setBackground(currActivity.getDrawable(R.mipmap.md_skin_key_direction_right))
                }

                override fun upperLeft() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, 180F, R.mipmap.md_skin_key_direction_right_bottom)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun leftLower() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, 90F, R.mipmap.md_skin_key_direction_right_bottom)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun lowRight() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, 0F, R.mipmap.md_skin_key_direction_right_bottom)
                    directionView.setBackground(drawableFromAngle)
                }

                override fun upperRight() {
                    val drawableFromAngle = getDrawableFromAngle(currActivity, -90F, R.mipmap.md_skin_key_direction_right_bottom)
                    directionView.setBackground(drawableFromAngle)
                }
            })

            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener{
                override fun skipEvent(bool: Boolean) {
                    // The flag from the drag button is passed on unchanged.
                    skipGame(bool)
                }
            })
        }

        fun getDirectionView() = directionView


        /**
         * The skip button is left out, so it keeps its own opacity.
         */
        fun applyButtonAlpha(){

            directionView.setAlpha(buttonAlpha)

            startButton.setAlpha(buttonAlpha)
            selectButton.setAlpha(buttonAlpha)

            buttonA.setAlpha(buttonAlpha)
            buttonB.setAlpha(buttonAlpha)
            buttonC.setAlpha(buttonAlpha)

            buttonX.setAlpha(buttonAlpha)
            buttonY.setAlpha(buttonAlpha)
            buttonZ.setAlpha(buttonAlpha)

        }


        fun handleTouch(event: MotionEvent?) {
            if (event == null) return
            val pointerCount = event.pointerCount
            // Only the pointer whose down or up caused this event may claim the pad or skip
            // button, so a finger already down that slides onto them does not take them over.
            val actionPointerId = event.getPointerId(event.actionIndex)

            var newState = 0

            // States are rebuilt from scratch on each event, so a button counts as touched only
            // while a current pointer is on it.
            resetTouchedStates()

            for (i in 0 until pointerCount) {
                val p = Point()
                p.x = event.getX(i).toInt()
                p.y = event.getY(i).toInt()
                val pointerId = event.getPointerId(i)
                if (pointerId == directionPointerId) {
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        directionView.moveEvent(p)
                        continue
                    } else if(pointerId == actionPointerId) {
                        directionView.upEvent(p)
                        directionPointerId = -1
                        continue
                    }
                }
                // A pointer that went down on the skip button releases it only when it lifts; while
                // it stays down, moving or not, fast-forward holds. This check runs before the hit
                // tests so the finger holding skip is never treated as a new press.
                if(pointerId == skipPointerId) {
                    if (!isNotActionUp(pointerId, pointerCount, event)) {
                        skipButton.upEvent(R.mipmap.md_skin_key_skip_normal)
                        skipPointerId = -1
                    }
                }else if(isTouchInView(skipButton,p, pointerId,pointerCount,event) && actionPointerId == pointerId){
                    skipPointerId = pointerId
                    skipButton.downEvent(event,R.mipmap.md_skin_key_skip_pressed)
                }else if(isTouchInView(directionView,p, pointerId,pointerCount,event) && actionPointerId == pointerId){
                    directionPointerId = pointerId
                    directionView.downEvent(p)
                }else {
                    // newState lives outside the loop, so each later button pointer adds its bit
                    // to those of earlier ones.
                    newState = newState or buttonMaskAt(p, pointerId, pointerCount, event)
                    // keep only the direction bits, then add the pressed buttons
                    val directionMask = bitUnit shl 4 or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                    keyState = directionMask and keyState
                    // The OR must follow the masking above; in the other order the button bits
                    // just set would be cleared again.
                    keyState = keyState or (newState)
                    // This runs once for each pointer that reaches this branch: with fingers on A
                    // then X, the first send holds the direction bits plus bitUnit shl 8, and the
                    // second adds bitUnit shl 9.
                    sendCommand()
                }
            }
            // Called after every event, including ones where no pointer reached the button branch.
            applyAlpha(buttonAlpha)
        }

        /**
         * Only the first hit is returned, in the order start, select, C, Z, A, B, X, Y, so one
         * pointer yields one bit; 0 means no button was hit and clears button bits in keyState.
         */
        fun buttonMaskAt(p: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            if (dispatchTouch(startButton, p, pointerId, pointerCount, event))  return bitUnit shl 3
            if (dispatchTouch(selectButton, p, pointerId, pointerCount, event)) return bitUnit shl 2
            if (dispatchTouch(buttonC, p, pointerId, pointerCount, event))      return bitUnit shl 10
            if (dispatchTouch(buttonZ, p, pointerId, pointerCount, event))      return bitUnit shl 11
            if (dispatchTouch(buttonA, p, pointerId, pointerCount, event))      return bitUnit shl 8
            if (dispatchTouch(buttonB, p, pointerId, pointerCount, event))      return bitUnit shl 0
            if (dispatchTouch(buttonX, p, pointerId, pointerCount, event))      return bitUnit shl 9
            if (dispatchTouch(buttonY, p, pointerId, pointerCount, event))      return bitUnit shl 1
            return 0
        }
    }
    companion object {
        /**
         * Plain factory with no arguments; all setup happens later in initView.
         */
        fun newInstance(): KeyMdSkinFragment = KeyMdSkinFragment()
    }
}
