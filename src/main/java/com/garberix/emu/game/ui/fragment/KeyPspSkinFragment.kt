/*
 * A PSP-style on-screen gamepad that turns multi-touch input into an analog rocker, a direction
 * pad, a drag skip button and a button bitmask. touchEvent hands each MotionEvent to
 * ViewHolder.handleTouchEvent. That method remembers which pointer id pressed the rocker, the pad
 * or the skip button, so each control keeps following its own finger until that finger lifts.
 * Every other pointer is hit-tested against the face, shoulder, start and select buttons, and the
 * matching bits are merged into keyState before sendCommand. initView must run before onStart or
 * touchEvent; until then viewHolder is null and both calls do nothing.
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
import com.garberix.control.rocker.TouchView
import com.garberix.emu.R
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.getDrawableFromAngle
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.widget.drag.DragSkipButton

class KeyPspSkinFragment : GamepadFragment() {
    companion object Factory {
        fun create(): KeyPspSkinFragment = KeyPspSkinFragment()
    }

    /**
     * Set only in initView, and every use goes through ?., so calls made before the views exist
     * are silently skipped.
     */
    private var viewHolder: ViewHolder? = null

    /**
     * Pointer ids of the fingers that currently own the rocker, the direction pad and the skip
     * button; -1 means no finger owns it, and MotionEvent pointer ids are never negative, so -1
     * never matches a real pointer.
     */
    private var rockerID = -1
    private var rockerDirectionID = -1
    private var skipID = -1

    /**
     * Applied to every control in applyAlpha and passed to the outer applyAlpha after each touch
     * event; nothing shown here changes it from 1F.
     */
    private var alpha = 1F

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_key_content_psp_skin)
    }

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start so the controls regain the current alpha after the fragment
        // becomes visible again.
        viewHolder?.applyAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouchEvent(event)
    }


    /**
     * Called at the top of every handleTouchEvent, so each event starts with all eight buttons
     * marked false and only the pointers in that event can mark them again.
     */
    fun resetTouchedStates() {
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonX] = false
        touchedStates[R.id.buttonY] = false
        touchedStates[R.id.buttonL] = false
        touchedStates[R.id.buttonR] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val startButton: AppCompatButton = getView(R.id.buttonStart) as AppCompatButton
        private val selectButton: AppCompatButton = getView(R.id.buttonSelect) as AppCompatButton

        private val lButton: AppCompatButton = getView(R.id.buttonL) as AppCompatButton
        private val rButton: AppCompatButton = getView(R.id.buttonR) as AppCompatButton

        val directionView: DirectionView = getView(R.id.controlDirection) as DirectionView
        val rockerView: TouchView = getView(R.id.controlRocker) as TouchView
        private val skipButton: DragSkipButton = getView(R.id.buttonSkip) as DragSkipButton

        private val aButton: AppCompatButton = getView(R.id.buttonA) as AppCompatButton
        private val bButton: AppCompatButton = getView(R.id.buttonB) as AppCompatButton
        private val xButton: AppCompatButton = getView(R.id.buttonX) as AppCompatButton
        private val yButton: AppCompatButton = getView(R.id.buttonY) as AppCompatButton

        /**
         * The listeners are wired once, while the views are bound, so the callbacks exist before
         * the first touch is routed here.
         */
        init {
            rockerView.setShock(iShock())
            directionView.setShock(iShock())

            rockerView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The vertical percent is negated before it is sent, e.g. 0.5 from the control
                    // goes out as -0.5, while the horizontal value passes unchanged.
                    sendRockerAxes(horizontalPercent, -verticalPercent)
                    setRockerBackground(angle, rockerView)
                }

            })
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })

            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    // Lifting the finger restores the unpressed pad image.
                    directionView.setBackground(currActivity.getDrawable(R.mipmap.psp_skin_key_direction_normal))
                }
            })
            // The four cardinal directions reuse one right_pressed image rotated (right 0, down
            // 90, up -90, left -180). The four diagonals rotate one left_bottom image (leftLower
            // 0, upperLeft 90, lowRight -90, upperRight 180).
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {
                override fun upper() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, -90f, R.mipmap.psp_skin_key_direction_right_pressed))
                }

                override fun under() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, 90f, R.mipmap.psp_skin_key_direction_right_pressed))
                }

                override fun left() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, -180f, R.mipmap.psp_skin_key_direction_right_pressed))
                }

                override fun right() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, 0f, R.mipmap.psp_skin_key_direction_right_pressed))
                }

                override fun upperLeft() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, 90f, R.mipmap.psp_skin_key_direction_left_bottom))
                }

                override fun leftLower() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, 0f, R.mipmap.psp_skin_key_direction_left_bottom))
                }

                override fun lowRight() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, -90f, R.mipmap.psp_skin_key_direction_left_bottom))
                }

                override fun upperRight() {
                    directionView.setBackground(getDrawableFromAngle(currActivity, 180f,R.mipmap.psp_skin_key_direction_left_bottom))
                }
            })

            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(skip: Boolean) {
                    // The drag button's boolean goes straight to skipGame; presses and releases
                    // reach the button from handleTouchEvent.
                    skipGame(skip)
                }

            })
        }

        /**
         * Matching is exact. Only -1.0 (reset to normal) and the multiples of 45 from 45 to 360
         * change the image, with 90 shown as bottom and 270 as top. Any other angle, for example
         * 30.0 or 0.0, leaves the current background in place.
         */
        private fun setRockerBackground(angle: Double, view: TouchView) {
            if (angle == -1.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_normal))
            } else if (angle == 45.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_bottom_right))
            } else if (angle == 90.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_bottom))
            } else if (angle == 135.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_bottom_left))
            } else if (angle == 180.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_left))
            } else if (angle == 225.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_top_left))
            } else if (angle == 270.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_top))
            } else if (angle == 315.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_top_right))
            } else if (angle == 360.0) {
                view.setBackground(currActivity.getDrawable(R.drawable.psp_skin_key_control_rocker_right))
            }
        }

        fun applyAlpha() {
            directionView.setAlpha(alpha)
            rockerView.setAlpha(alpha)

            startButton.setAlpha(alpha)
            selectButton.setAlpha(alpha)

            aButton.setAlpha(alpha)
            bButton.setAlpha(alpha)
            xButton.setAlpha(alpha)
            yButton.setAlpha(alpha)

            lButton.setAlpha(alpha)
            rButton.setAlpha(alpha)
        }

        /**
         * id is the pointer behind this particular action (actionIndex), while the loop visits
         * every pointer still on screen. A finger that already owns the rocker or the pad gets
         * moveEvent while isNotActionUp holds for it. When it is the pointer being lifted, it gets
         * upEvent and its owner id is cleared to -1.
         */
        fun handleTouchEvent(event: MotionEvent) {
            val count = event.pointerCount
            val id = event.getPointerId(event.actionIndex)
            resetTouchedStates()
            // Accumulates over all pointers in this event, so fingers on A and B together give
            // (bitUnit shl 8) or (bitUnit shl 0).
            var keyStat = 0
            for (i in 0 until count) {
                val mPoint = Point()
                mPoint.x = event.getX(i).toInt()
                mPoint.y = event.getY(i).toInt()
                val pid = event.getPointerId(i)
                if (pid == rockerID) {
                    if (isNotActionUp(pid, count, event)) {
                        rockerView.moveEvent(mPoint)
                        continue
                    }
                    if (id == pid) {
                        rockerView.upEvent(mPoint)
                        rockerID = -1
                        continue
                    }
                }
                if (pid == rockerDirectionID) {
                    if (isNotActionUp(pid, count, event)) {
                        directionView.moveEvent(mPoint)
                        continue
                    }
                    if (id == pid) {
                        directionView.upEvent(mPoint)
                        rockerDirectionID = -1
                        continue
                    }
                }
                // The skip button only reacts on release of the pointer that pressed it; while that
                // finger stays down, moving or not, fast-forward holds.
                if (pid == skipID) {
                    if (!isNotActionUp(pid, count, event)) {
                        skipButton.upEvent(R.mipmap.psp_skin_key_group_normal)
                        skipID = -1
                    }
                } else if (isTouchInView(skipButton, mPoint, pid, count, event) && id == pid) {//skip
                    skipID = pid
                    skipButton.downEvent(event, R.mipmap.psp_skin_key_group_pressed)
                } else if (isTouchInView(rockerView, mPoint, pid, count, event) && id == pid) {//rocker
                    rockerID = pid
                    rockerView.downEvent(mPoint)
                } else if (isTouchInView(directionView, mPoint, pid, count, event) && id == pid) {//direction pad
                    rockerDirectionID = pid
                    directionView.downEvent(mPoint)
                } else {
                    // The else branch also runs for pointers that hit no button, in which case
                    // getButtonMask adds 0.
                    keyStat = keyStat or getButtonMask(mPoint, pid, count, event)//key
                    // keep only the direction bits of the current state, then add the pressed buttons
                    val directionBits = (bitUnit shl 4) or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                    keyState = directionBits and keyState
                    keyState = keyState or keyStat
                    sendCommand()
                }
            }
            // Runs after the loop, whether or not any button state was sent during this event.
            this@KeyPspSkinFragment.applyAlpha(alpha)

        }
        /**
         * Returns the bit of the first button hit, tested in the order start, select, L, R, A, B,
         * X, Y, or 0 if none is hit. The shifts are B 0, Y 1, select 2, start 3, A 8, X 9, L 10
         * and R 11, which leaves 4 to 7 for the bits handleTouchEvent preserves.
         */
        fun getButtonMask(point: Point, pid: Int, count: Int, event: MotionEvent): Int {
            if (dispatchTouch(startButton, point, pid, count, event)) {
                return bitUnit shl 3
            } else if (dispatchTouch(selectButton, point, pid, count, event)) {
                return bitUnit shl 2
            } else if (dispatchTouch(lButton, point, pid, count, event)) {
                return bitUnit shl 10
            } else if (dispatchTouch(rButton, point, pid, count, event)) {
                return bitUnit shl 11
            } else if (dispatchTouch(aButton, point, pid, count, event)) {
                return bitUnit shl 8
            } else if (dispatchTouch(bButton, point, pid, count, event)) {
                return bitUnit shl 0
            } else if (dispatchTouch(xButton, point, pid, count, event)) {
                return bitUnit shl 9
            } else if (dispatchTouch(yButton, point, pid, count, event)) {
                return bitUnit shl 1
            }else return 0
        }
    }
}
