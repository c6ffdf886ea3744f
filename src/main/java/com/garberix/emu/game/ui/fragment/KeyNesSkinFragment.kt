/*
 * Turns raw multi-touch events into gamepad input for an on-screen NES-style controller made of a
 * direction pad, six buttons and a drag-to-skip button. The fragment inflates the layout and hands
 * each event to an inner ViewHolder, which binds the views and wires their listeners. Two stored
 * pointer ids let one finger own the pad and another own the skip button across events. Every
 * other pointer is hit-tested against the buttons, and the resulting bits are merged into keyState
 * before sendCommand is called.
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

class KeyNesSkinFragment:GamepadFragment(){

    /**
     * Id of the finger that owns the direction pad, or -1 when no finger does; it is set when a
     * new finger lands on the pad and cleared when that finger lifts.
     */
    private var directionPointerId = -1
    /**
     * Id of the finger holding the skip button, or -1 when it is released; only the finger stored
     * here can release it.
     */
    private var skipPointerId = -1
    /**
     * Opacity that updateAlpha copies onto the pad and the six buttons, but not the skip button,
     * and that handleTouch passes to applyAlpha after each event.
     */
    private var alpha = 1.0f
    private var viewHolder :ViewHolder? = null

    companion object {
        fun newInstance(): KeyNesSkinFragment = KeyNesSkinFragment()
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_content_nes_skin)
    }

    override fun initView(view: View) {
        // Building the holder also registers every pad and skip listener in its init block; until
        // then, touchEvent does nothing because viewHolder is null.
        viewHolder = ViewHolder(view)
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on each start so the controls show the current alpha.
        viewHolder?.updateAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouch(event)
    }

    /**
     * Rebuilds touchedStates from scratch with the six buttons marked false. handleTouch calls
     * this at the top of every event, so no entry carries over from the previous event.
     */
    fun resetTouchedStates() {
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonX] = false
        touchedStates[R.id.buttonY] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    /**
     * Looks up views by id and casts them to fixed widget types, so the layout must hold exactly
     * these types under these ids or construction throws.
     */
    private inner class ViewHolder (view: View) : BaseViewHolder(view) {

        private val directionView = getView(R.id.controlDirection) as DirectionView
        private val startButton = getView(R.id.buttonStart) as AppCompatButton
        private val selectButton = getView(R.id.buttonSelect) as AppCompatButton
        private val aButton = getView(R.id.buttonA) as AppCompatButton
        private val bButton = getView(R.id.buttonB) as AppCompatButton
        private val xButton = getView(R.id.buttonX) as AppCompatButton
        private val yButton = getView(R.id.buttonY) as AppCompatButton
        private val skipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            directionView.setShock(iShock())
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The vertical percent is negated here, so the sign seen by
                    // updateDirectionKeys runs opposite to the one DirectionView reports.
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })

            directionView.setActionUpCallback(object :DirectionView.ActionUpListener {
                override fun actionUp() {
                    // On release the pad goes back to its neutral image; the callbacks below only
                    // swap in pressed images.
                    directionView.background = currActivity.getDrawable(R.mipmap.nes_skin_key_direction_normal);
                }
            })

            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {

                // Straight directions reuse one right-pointing image rotated by an angle: -90 for
                // up, 90 for down and 180 for left, while right uses the image unrotated.
                override fun upper() {
                    val drawable = getDrawableFromAngle(
                            currActivity, -90F, R.mipmap.nes_skin_key_direction_right)
                    directionView.background = drawable;
                }

                override fun under() {
                    val drawable = getDrawableFromAngle(
                            currActivity, 90F, R.mipmap.nes_skin_key_direction_right)
                    directionView.background = drawable;
                }

                //向左边的角度是180
                override fun left() {
                    val drawable = getDrawableFromAngle(
                            currActivity, 180F, R.mipmap.nes_skin_key_direction_right)
                    directionView.background = drawable;
                }

                override fun right() {
                    directionView.background = currActivity.getDrawable(R.mipmap.nes_skin_key_direction_right);
                }

                // Diagonals rotate the lower-right image the same way: 180 for upper left, 90 for
                // lower left, 0 for lower right and -90 for upper right.
                override fun upperLeft() {
                    val drawable = getDrawableFromAngle(
                            currActivity, 180F, R.mipmap.nes_skin_key_direction_right_bottom)
                    directionView.background = drawable;
                }

                override fun leftLower() {
                    val drawable = getDrawableFromAngle(
                            currActivity, 90F, R.mipmap.nes_skin_key_direction_right_bottom)
                    directionView.background = drawable;
                }

                override fun lowRight() {
                    val drawable = getDrawableFromAngle(
                            currActivity, 0F, R.mipmap.nes_skin_key_direction_right_bottom)
                    directionView.background = drawable;
                }

                override fun upperRight() {
                    val drawable = getDrawableFromAngle(
                            currActivity, -90F, R.mipmap.nes_skin_key_direction_right_bottom)
                    directionView.background = drawable;
                }
            })


            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(isSkip: Boolean) {
                    skipGame(isSkip)
                }
            })
        }

        fun getDirectionView(): DirectionView {
            return directionView
        }

        fun updateAlpha() {
            directionView.alpha = alpha
            startButton.alpha = alpha
            selectButton.alpha = alpha
            aButton.alpha = alpha
            bButton.alpha = alpha
            xButton.alpha = alpha
            yButton.alpha = alpha
        }

        /**
         * Walks every pointer in the event. actPointerId is the finger whose down or up caused
         * this event, and only that finger can claim the pad or the skip button, so a finger
         * sliding onto them later is not taken as a press.
         */
        fun handleTouch(event: MotionEvent) {
            val pointerCount = event.pointerCount
            val actIndex = event.actionIndex
            val actPointerId = event.getPointerId(actIndex)
            resetTouchedStates()
            // Collects the button bits of all pointers checked so far in this event, so fingers on
            // A and B together both reach keyState.
            var keyCode = 0
            for (idx in 0 until pointerCount) {
                val point = Point()
                point.x = event.getX(idx).toInt()
                point.y = event.getY(idx).toInt()
                val pointerId = event.getPointerId(idx)
                //项目所需功能，多点触摸控制
                if (pointerId == directionPointerId) {
                    // While the pad's finger stays down, each move goes to the pad and skips the
                    // button tests.
                    if(isNotActionUp(pointerId, pointerCount, event)) {
                        directionView.moveEvent(point)
                        continue
                    }
                    // The pad's finger is the one lifting, so the pad gets its up event and the id
                    // is freed for the next finger.
                    if(actPointerId == pointerId) {
                        directionView.upEvent(point)
                        directionPointerId = -1
                        continue
                    }
                }
                // The skip button is released only when the finger that pressed it is the one
                // lifting; while it stays down, moving or not, fast-forward holds.
                if(pointerId == skipPointerId) {
                    if (!isNotActionUp(pointerId, pointerCount, event)) {
                        skipButton.upEvent(R.mipmap.nes_skin_key_skip_normal)
                        skipPointerId = -1
                    }
                } else if (isTouchInView(skipButton, point, pointerId, pointerCount, event) && actPointerId == pointerId) {
                    skipPointerId = pointerId
                    skipButton.downEvent(event, R.mipmap.nes_skin_key_skip_pressed)
                }  else if (isTouchInView(directionView, point, pointerId, pointerCount, event) && pointerId == actPointerId) {
                    directionPointerId = pointerId
                    directionView.downEvent(point)
                } else {
                    // Worked example: the first pointer is on A and the second on B. After the
                    // first pass keyCode holds bit 8, and after the second it holds bits 8 and 0.
                    // Each pass clears all but bits 4 to 7 from keyState and then adds keyCode, so
                    // the final send carries both buttons. sendCommand runs once per pointer that
                    // reaches this branch.
                    keyCode = keyCode or hitTestButtons(point, pointerId, pointerCount, event)
                    // keep only the direction bits, then add the pressed buttons
                    val invalidState = bitUnit shl 4 or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                    keyState = invalidState and keyState
                    keyState = keyState or keyCode
                    sendCommand()
                }
            }
            // Applied once, after every pointer has been handled.
            applyAlpha(alpha)
        }

        /**
         * Tests the buttons in the order start, select, A, B, X, Y and returns the bit of the
         * first one hit (3, 2, 8, 0, 9 and 1), or 0 when none is hit. A pointer over overlapping
         * buttons therefore reports only the earliest one.
         */
        fun hitTestButtons(point: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            if (dispatchTouch(startButton, point, pointerId, pointerCount, event)) return bitUnit shl 3
            if (dispatchTouch(selectButton, point, pointerId, pointerCount, event)) return bitUnit shl 2
            if (dispatchTouch(aButton, point, pointerId, pointerCount, event)) return bitUnit shl 8
            if (dispatchTouch(bButton, point, pointerId, pointerCount, event)) return bitUnit shl 0
            if (dispatchTouch(xButton, point, pointerId, pointerCount, event)) return bitUnit shl 9
            if (dispatchTouch(yButton, point, pointerId, pointerCount, event)) return bitUnit shl 1
            return 0
        }

    }
}
