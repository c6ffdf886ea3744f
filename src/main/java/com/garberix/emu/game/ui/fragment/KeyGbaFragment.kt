/*
 * Draws the on-screen Game Boy Advance gamepad and turns multi-touch input on it into a key bit
 * mask. initView builds a ViewHolder, which positions the direction pad, Start, Select, L, R, A
 * and B from the "mGBA" key config. touchEvent passes each MotionEvent to ViewHolder.handleTouch,
 * which gives the direction pad and the skip button to one pointer each and combines the buttons
 * under the other pointers into keyState before each sendCommand. The holder and fragment share
 * directionPointerId, skipPointerId and keyAlpha, while keyState, pressedStates and touchedStates
 * live in GamepadFragment.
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
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.setting.handler.getGbaBean
import com.garberix.emu.widget.drag.DragSkipButton
import com.garberix.emu.widget.drag.setButtonLayout

/**
 * gba游戏按键
 */
class KeyGbaFragment : GamepadFragment() {
    companion object Factory {
        fun create() = KeyGbaFragment()

    }

    /**
     * Stays null until initView runs, so touchEvent and onStart do nothing before then.
     */
    private var viewHolder: ViewHolder? = null

    override fun getContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.createView(container, R.layout.fragment_key_content_gba)
    }
    
    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        // Reads the saved layout stored under the "mGBA" key and applies it at once, so the
        // controls have their positions before the first touch arrives.
        viewHolder?.loadConfig(getKeyJson("mGBA"))
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        val directionView = getView(R.id.controlDirection) as DirectionView
        private val selectButton = getView(R.id.buttonSelect) as AppCompatButton
        private val startButton = getView(R.id.buttonStart) as AppCompatButton
        private val leftButton = getView(R.id.buttonL) as AppCompatButton
        private val rightButton = getView(R.id.buttonR) as AppCompatButton
        private val aButton = getView(R.id.buttonA) as AppCompatButton
        private val bButton = getView(R.id.buttonB) as AppCompatButton
        private val skipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The vertical percentage is passed with its sign flipped, so
                    // updateDirectionKeys gets the opposite vertical sense of what DirectionView
                    // reports.
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })
            // Puts back the unpressed pad drawable when the finger lifts, undoing whichever
            // pressed image the direction callbacks set last.
            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_normal)
                }
            })

            // Each of the eight directions shows its own pressed drawable, and that image stays
            // until another direction fires or actionUp resets it.
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {

                override fun upper() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_top_pressed)
                }

                override fun under() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_bottom_pressed)
                }

                override fun left() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_left_pressed)
                }

                override fun right() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_right_pressed)
                }

                override fun upperLeft() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_top_left_pressd)
                }

                override fun leftLower() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_bottom_left_pressd)
                }

                override fun lowRight() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_bottom_right_pressd)
                }

                override fun upperRight() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_top_right_pressd)
                }
            })

            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(isSkip: Boolean) {
                    skipGame(isSkip)
                }
            })
        }

        /**
         * Pressed states are reset before the new layout is applied. Every `!!` below throws
         * NullPointerException if that section is missing from the parsed config, and this happens
         * before any control is moved.
         */
        fun loadConfig(config: String?) {
            directionView.setShock(iShock())
            resetPressedStates()
            val gbaBean = getGbaBean(config)
            // Stored here but only shown later, by updateAlpha in onStart and by applyAlpha after
            // each touch event.
            keyAlpha = gbaBean.keyAlpha
            val startBean = gbaBean.start!!
            val selectBean = gbaBean.select!!
            val controlBean = gbaBean.control!!
            val skill = gbaBean.skill!!
            val aBean = skill.aBean!!
            val bBean = skill.bBean!!
            val lBean = gbaBean.lBean!!
            val rBean = gbaBean.rBean!!

            directionView.setButtonLayout(controlBean.x, controlBean.y)
            startButton.setButtonLayout(startBean.x, startBean.y)
            selectButton.setButtonLayout(selectBean.x, selectBean.y)

            aButton.setButtonLayout(aBean.x, aBean.y)
            bButton.setButtonLayout(bBean.x, bBean.y)
            leftButton.setButtonLayout(lBean.x, lBean.y)
            rightButton.setButtonLayout(rBean.x, rBean.y)
        }

        /**
         * Applies the stored alpha to the same seven controls loadConfig positions; the skip
         * button's alpha is not set here.
         */
        fun updateAlpha() {
            directionView.alpha = keyAlpha
            startButton.alpha = keyAlpha
            selectButton.alpha = keyAlpha

            aButton.alpha = keyAlpha
            bButton.alpha = keyAlpha

            leftButton.alpha = keyAlpha
            rightButton.alpha = keyAlpha
        }

        fun handleTouch(event: MotionEvent) {

            val pointerCount = event.pointerCount
            // The pointer that caused this down or up action. Ownership of the pad or skip button
            // only changes for this pointer.
            val actionId = event.getPointerId(event.actionIndex)

            // Collects the button bits from every pointer in this event, so two fingers on A and
            // Start add up to both bits.
            var currentKeyState = 0
            // Touched states are rebuilt from nothing on each event, so a button only counts as
            // touched if a current pointer is still on it.
            resetTouchedStates()
            for (i in 0 until pointerCount) {
                val point = Point()
                point.x = event.getX(i).toInt()
                point.y = event.getY(i).toInt()

                val pointerId = event.getPointerId(i)

                /**
                 * 改变状态的情况处理
                 */
                if (pointerId == directionPointerId) {
                    // The owning pointer keeps driving the pad while it stays down, even after it
                    // slides outside the pad. When it is the pointer being lifted, the pad gets an
                    // up event and the owner is cleared to -1.
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        directionView.moveEvent(point)
                        continue
                    } else if (pointerId == actionId) {
                        directionView.upEvent(point)
                        directionPointerId = -1
                        continue
                    }
                }
                // The skip button follows the same ownership rule as the direction pad, with its
                // own pointer id.
                if (pointerId == skipPointerId) {
                    if (isNotActionUp(pointerId, pointerCount, event)) {
                        skipButton.moveEvent(event)
                        continue
                    } else if (pointerId == actionId) {
                        skipButton.upEvent(0)
                        skipPointerId = -1
                        continue
                    }
                }

                /**
                 * 不改变状态
                 */
                if (isTouchInView(skipButton, point, pointerId, pointerCount, event) && actionId == pointerId) {
                    skipPointerId = pointerId
                    skipButton.downEvent(event, 0)
                } else if (isTouchInView(directionView, point, pointerId, pointerCount, event) && actionId == pointerId) {
                    directionPointerId = pointerId
                    directionView.downEvent(point)
                } else {
                    // With bitUnit as 1, A held by one finger and Start by another gives 256, then
                    // 256 or 8 = 264 after the second pass.
                    currentKeyState = currentKeyState or
                        hitButtonMask(point, pointerId, pointerCount, event)
                    // keep the direction bits (4..7) and replace the button bits
                    val mask =
                        (bitUnit shl 4) or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                    // Because this runs once per pointer, sendCommand can fire several times in
                    // one event, each time with the bits collected so far. The last call carries
                    // every pointer's buttons. If no pointer reaches this branch, the button bits
                    // from the previous event stay in keyState.
                    keyState = mask and keyState
                    keyState = keyState or currentKeyState
                    sendCommand()
                }
            }
            applyAlpha(keyAlpha)
        }

        /**
         * Returns one bit for the first button whose dispatchTouch is true, tested in the order
         * Start, Select, L, R, A, B, or 0 if none. The bit positions are Start 3, Select 2, L 10,
         * R 11, A 8 and B 0.
         */
        fun hitButtonMask(
            point: Point,
            pointerId: Int,
            pointerCount: Int,
            event: MotionEvent
        ): Int {
            var mask = 0
            when {
                dispatchTouch(startButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 3
                }
                dispatchTouch(selectButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 2
                }
                dispatchTouch(leftButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 10
                }
                dispatchTouch(rightButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 11
                }
                dispatchTouch(aButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 8
                }
                dispatchTouch(bButton, point, pointerId, pointerCount, event) -> {
                    mask = bitUnit shl 0
                }
            }
            return mask
        }
    }


    /**
     * -1 means no pointer currently owns the direction pad; handleTouch sets it on a down event in
     * the pad and clears it on that pointer's up event.
     */
    private var directionPointerId = -1
    /**
     * -1 means no pointer owns the skip button, with the same rules as directionPointerId.
     */
    private var skipPointerId = -1

    private var keyStates: HashMap<Int, Boolean>? = null
    /**
     * Full opacity until loadConfig reads keyAlpha from the config.
     */
    private var keyAlpha = 1.0f


    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouch(event)
    }

    /**
     * 控件状态
     */
    fun resetPressedStates() {
        pressedStates.clear()
        pressedStates[R.id.buttonA] = false
        pressedStates[R.id.buttonB] = false
        pressedStates[R.id.buttonL] = false
        pressedStates[R.id.buttonR] = false
        pressedStates[R.id.buttonStart] = false
        pressedStates[R.id.buttonSelect] = false
        pressedStates[R.id.controlDirection] = false
    }

    fun resetTouchedStates() {
        touchedStates.clear()
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonL] = false
        touchedStates[R.id.buttonR] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    override fun onStart() {
        super.onStart()
        // Applies the config alpha again each time the fragment becomes visible.
        viewHolder?.updateAlpha()
    }
    
    override fun clearViewCache() {
        keyStates?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass tears down the views, which empties keyStates.
        clearViewCache()
    }
}
