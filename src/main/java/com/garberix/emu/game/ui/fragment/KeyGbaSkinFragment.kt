/*
 * Draws a GBA-style on-screen gamepad and turns multi-touch input into a key bitmask.
 * getContentView inflates the layout, and the ViewHolder built in initView wires up the direction
 * pad and skip button callbacks. Every MotionEvent passed to touchEvent goes to
 * ViewHolder.handleTouchEvent. Between events it keeps which pointer owns the direction pad and
 * which owns the skip button, so a finger that starts on one of them keeps controlling it until it
 * lifts. Other pointers are hit-tested against the face and shoulder buttons, and their bits are
 * merged into keyState and sent with sendCommand.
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

class KeyGbaSkinFragment : GamepadFragment() {

    /**
     * Null until initView runs, so touchEvent and onStart do nothing before then because of the
     * safe calls.
     */
    private var viewHolder: ViewHolder? = null

    /**
     * -1 means no pointer owns the direction pad; it is set when a pointer goes down inside the
     * pad and reset to -1 when that pointer lifts.
     */
    private var directionPointerId = -1
    /**
     * Follows the same ownership rule as directionPointerId, but for the skip button.
     */
    private var skipPointerId = -1
    /**
     * Applied to the controls by updateButtonAlpha on each start and passed to applyAlpha after
     * every touch event.
     */
    private var alpha = 1.0f

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_key_content_gba_skin)
    }

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
    }

    override fun onStart() {
        super.onStart()
        viewHolder?.updateButtonAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouchEvent(event)
    }

    // Resets the touched state of every button to "not pressed"
    fun resetTouchedStates() {
        // Runs at the start of every touch event, so a button counts as touched only if some
        // pointer in the current event hits it; the direction pad and skip button have no entry in
        // this map.
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonL] = false
        touchedStates[R.id.buttonR] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        val directionView: DirectionView = getView(R.id.controlDirection)
        private val skipButton: DragSkipButton = getView(R.id.buttonSkip)
        private val selectButton: AppCompatButton = getView(R.id.buttonSelect)
        private val startButton: AppCompatButton = getView(R.id.buttonStart)
        private val leftButton: AppCompatButton = getView(R.id.buttonL)
        private val rightButton: AppCompatButton = getView(R.id.buttonR)
        private val aButton: AppCompatButton = getView(R.id.buttonA)
        private val bButton: AppCompatButton = getView(R.id.buttonB)

        init {
            directionView.setShock(iShock())
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(x: Float, y: Float, angle: Double) {
                    // The y value is negated before it is passed on, so vertical movement reaches
                    // updateDirectionKeys with its sign flipped.
                    updateDirectionKeys(x, -y)
                }
            })
            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    // Releasing the pad restores the unpressed image at angle 0.
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            0f,
                            R.mipmap.gba_skin_direction_normal))
                }
            })
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {
                // Each straight direction reuses one single-press image at a different angle: up
                // -90, down 90, left 180, right 0.
                override fun upper() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            -90f,
                            R.mipmap.gba_skin_direction_pressed_single))
                }

                override fun under() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            90f,
                            R.mipmap.gba_skin_direction_pressed_single))
                }

                override fun left() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            180f,
                            R.mipmap.gba_skin_direction_pressed_single))
                }

                override fun right() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            0f,
                            R.mipmap.gba_skin_direction_pressed_single))
                }

                // Diagonals use the double-press image with their own angles: upper-left 90,
                // lower-left 0, lower-right -90, upper-right 180.
                override fun upperLeft() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            90f,
                            R.mipmap.gba_skin_direction_pressed_double))
                }

                override fun leftLower() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            0f,
                            R.mipmap.gba_skin_direction_pressed_double))
                }

                override fun lowRight() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            -90f,
                            R.mipmap.gba_skin_direction_pressed_double))
                }

                override fun upperRight() {
                    directionView.setBackground(getDrawableFromAngle(currActivity,
                            180f,
                            R.mipmap.gba_skin_direction_pressed_double))
                }
            })
            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(bool: Boolean) {
                    // Passes the flag unchanged to skipGame.
                    skipGame(bool)
                }
            })
        }

        fun updateButtonAlpha() {
            // Gives the pad and the six buttons the same alpha; the skip button is not set here.
            directionView.alpha = alpha
            startButton.alpha = alpha
            selectButton.alpha = alpha
            aButton.alpha = alpha
            bButton.alpha = alpha
            leftButton.alpha = alpha
            rightButton.alpha = alpha
        }

        fun handleTouchEvent(event: MotionEvent) {
            // Collects button bits across all pointers of this event, so each later pointer also
            // resends the buttons found for earlier ones.
            var bits = 0
            val pointerCount = event.pointerCount
            // actionIndex names the pointer this event is about, and only that pointer can claim
            // or release the pad or the skip button.
            val pointerIndex = event.actionIndex
            val actionId = event.getPointerId(pointerIndex)
            resetTouchedStates()

            for (index in 0 until pointerCount) {
                val p = Point().apply {
                    x = event.getX(index).toInt()
                    y = event.getY(index).toInt()
                }
                val pointerId = event.getPointerId(index)
                // A pointer that owns the pad either drags it or, if it is the one lifting,
                // releases it and clears ownership; in any other case it falls through to the when
                // below.
                if (pointerId == directionPointerId) {
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        directionView.moveEvent(p)
                        continue
                    }
                    if (pointerId == actionId) {
                        directionView.upEvent(p)
                        directionPointerId = -1
                        continue
                    }
                }
                when {
                    // Only the pointer that owns skip releases it, and only when that pointer
                    // lifts; while it stays down, moving or not, fast-forward holds.
                    pointerId == skipPointerId -> {
                        if (!isNotActionUp(pointerId, pointerCount, event)) {
                            skipButton.upEvent(R.mipmap.gba_skin_skip_normal)
                            skipPointerId = -1
                        }
                    }
                    // A new down by the acting pointer inside the skip button claims it; this
                    // check comes before the pad check, so skip wins where both could match.
                    isTouchInView(skipButton, p, pointerId, pointerCount, event) && actionId == pointerId -> {
                        skipPointerId = pointerId
                        skipButton.downEvent(event, R.mipmap.gba_skin_skip_pressed)
                    }
                    // A new down by the acting pointer inside the pad makes that pointer the pad's
                    // owner for later moves.
                    isTouchInView(directionView, p, pointerId, pointerCount, event) && actionId == pointerId  -> {
                        directionPointerId = pointerId
                        directionView.downEvent(p)
                    }
                    else -> {
                        // Any other pointer is hit-tested. With Start held by one finger and A by
                        // another, the first pass gives bits = bitUnit shl 3 and the second gives
                        // (bitUnit shl 3) or (bitUnit shl 8); sendCommand runs once per pass.
                        bits = bits or hitTestButton(p, pointerId, pointerCount, event)
                        // keep only the direction bits, then add the pressed buttons
                        keyState = (bitUnit.shl(4)).or(bitUnit.shl(7)).or(bitUnit.shl(5)).or(bitUnit.shl(6)) and keyState
                        keyState = keyState.or(bits)
                        sendCommand()
                    }
                }
            }
            // Runs once per event, after every pointer has been handled.
            applyAlpha(alpha)
        }

        fun hitTestButton(p: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            // The first matching button wins, in the order Start, Select, L, R, A, B, so one point
            // yields at most one bit.
            when {
                dispatchTouch(button = startButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(3)
                dispatchTouch(button = selectButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(2)
                dispatchTouch(button = leftButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(10)
                dispatchTouch(button = rightButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(11)
                dispatchTouch(button = aButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(8)
                dispatchTouch(button = bButton, p = p, pointerId = pointerId, pointerCount = pointerCount, event = event) -> return bitUnit.shl(0)
            }
            // Returns 0 when the point hits none of the six buttons, so that pass leaves only the
            // direction bits in keyState.
            return 0
        }
    }

    companion object {

        fun newInstance(): KeyGbaSkinFragment {
            // Creates the fragment with no arguments.
            val fragment = KeyGbaSkinFragment()
            return fragment
        }
    }
}
