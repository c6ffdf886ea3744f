/*
 * Builds an on-screen NES gamepad and turns multi-touch input into a key bitmask. The gamepad has
 * a direction pad, Start and Select, A, B, X and Y, and a draggable skip button. initView creates
 * the ViewHolder, and loadLayout reads a stored key configuration to place each control and pick
 * up the shared alpha. Every MotionEvent passed to touchEvent goes through handleTouchEvent. It
 * gives the direction pad and the skip button to one pointer each, tracked in directionPointerId
 * and skipPointerId. All other pointers are hit-tested against the buttons, and their bits are
 * merged into keyState before sendCommand. applyAlpha reads keyAlpha, which stays 1.0 until
 * loadLayout has run.
 */
package com.garberix.emu.game.ui.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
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
import com.garberix.emu.setting.handler.getNesBean
import com.garberix.emu.widget.drag.DragSkipButton
import com.garberix.emu.widget.drag.setButtonLayout

class KeyNesFragment : GamepadFragment() {

    /**
     * Stays null until initView runs, and each use goes through ?., so calls made before then do
     * nothing.
     */
    private var viewHolder: ViewHolder? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_key_content_nes)

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        // getNesBean parses the configuration stored under "FCEUmm". loadLayout then asserts its
        // parts non-null with !!, so a configuration missing start, select, control, skill or any
        // of the four skill buttons throws.
        viewHolder?.loadLayout(getKeyJson("FCEUmm"))
    }

    override fun onStart() {
        super.onStart()
        viewHolder?.applyAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouchEvent(event)
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val directionView = getView(R.id.controlDirection) as DirectionView
        private val startButton = getView(R.id.buttonStart) as AppCompatButton
        private val selectButton = getView(R.id.buttonSelect) as AppCompatButton
        private val buttonA = getView(R.id.buttonA) as AppCompatButton
        private val buttonB = getView(R.id.buttonB) as AppCompatButton
        private val buttonX = getView(R.id.buttonX) as AppCompatButton
        private val buttonY = getView(R.id.buttonY) as AppCompatButton
        private val skipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The vertical percentage is passed with its sign flipped, so
                    // updateDirectionKeys gets the opposite vertical sign from the one
                    // DirectionView reports.
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })
            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    // On release the pad goes back to its unhighlighted square image.
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_normal)
                }
            })
            // Only two highlight images exist, one straight and one oblique, both drawn for the
            // right side. Other directions rotate them clockwise: -90 points up, 90 points down
            // and 180 points left. For the oblique image, -90 gives upper-left, 180 lower-left and
            // 90 lower-right.
            directionView.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {
                override fun upper() {
                    directionView.background = createRotatedDrawable(-90f, R.mipmap.md_square_straight_highlight)
                }

                override fun under() {
                    directionView.background = createRotatedDrawable(90f, R.mipmap.md_square_straight_highlight)
                }

                override fun left() {
                    directionView.background = createRotatedDrawable(180f, R.mipmap.md_square_straight_highlight)
                }

                override fun right() {
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_straight_highlight)
                }

                override fun upperLeft() {
                    directionView.background = createRotatedDrawable(-90f, R.mipmap.md_square_oblique_highlight)
                }

                override fun leftLower() {
                    directionView.background = createRotatedDrawable(180f, R.mipmap.md_square_oblique_highlight)
                }

                override fun lowRight() {
                    directionView.background = createRotatedDrawable(90f, R.mipmap.md_square_oblique_highlight)
                }

                override fun upperRight() {
                    directionView.background = currActivity.getDrawable(R.mipmap.md_square_oblique_highlight)
                }
            })
            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(bool: Boolean) {
                    skipGame(bool)
                }
            })
        }

        fun loadLayout(config: String?): Unit {
            // Sets the vibration flag from iShock and clears all pressed states before the new
            // positions are applied.
            directionView.setShock(iShock())
            resetPressedStates()
            val nesBean = getNesBean(config)
            // keyAlpha is stored on the fragment so that applyAlpha and the end of each touch
            // event reuse it.
            keyAlpha = nesBean.keyAlpha
            val start = nesBean.start!!
            val select = nesBean.select!!
            val control = nesBean.control!!
            val skill = nesBean.skill!!
            val aBean = skill.aBean!!
            val bBean = skill.bBean!!
            val xBean = skill.xBean!!
            val yBean = skill.yBean!!
            directionView.setButtonLayout(control.x, control.y)
            startButton.setButtonLayout(start.x, start.y)
            selectButton.setButtonLayout(select.x, select.y)
            buttonA.setButtonLayout(aBean.x, aBean.y)
            buttonB.setButtonLayout(bBean.x, bBean.y)
            buttonX.setButtonLayout(xBean.x, xBean.y)
            buttonY.setButtonLayout(yBean.x, yBean.y)
        }

        /**
         * Gives the direction pad and the six buttons the same alpha, while the skip button keeps
         * its own.
         */
        fun applyAlpha() {
            directionView.alpha = keyAlpha
            startButton.alpha = keyAlpha
            selectButton.alpha = keyAlpha
            buttonA.alpha = keyAlpha
            buttonB.alpha = keyAlpha
            buttonX.alpha = keyAlpha
            buttonY.alpha = keyAlpha
        }

        fun handleTouchEvent(event: MotionEvent) {
            event.apply {
                val pointerCount = event.pointerCount
                // This is the id of the pointer whose down or up triggered the event. The loop
                // compares each pointer against it, so a pointer is only captured or released on
                // its own transition.
                val actionId = getPointerId(actionIndex)
                // Touched states are cleared on every event and rebuilt from the pointers that are
                // still down.
                resetTouchedStates()
                // Collects button bits from every pointer in this event. For example, one finger
                // on A and one on B gives 256 or 1, which is 257.
                var keyMask = 0
                for (i in 0 until pointerCount) {
                    val point = Point(getX(i).toInt(), getY(i).toInt())
                    val pointerId = getPointerId(i)
                    // A pointer that owns the pad keeps steering it while it moves, even outside
                    // the pad's bounds. When it lifts, the pad is released and the owner resets to
                    // -1.
                    if (directionPointerId == pointerId) {
                        if (isNotActionUp(pointerId, pointerCount, event)) {
                            directionView.moveEvent(point)
                            continue
                        }
                        if (actionId == pointerId) {
                            directionView.upEvent(point)
                            directionPointerId = -1
                            continue
                        }
                    }
                    if (skipPointerId == pointerId) {
                        if (isNotActionUp(pointerId, pointerCount, event)) {
                            skipButton.moveEvent(event)
                            continue
                        }
                        if (pointerId == actionId) {
                            skipButton.upEvent(0)
                            skipPointerId = -1
                            continue
                        }
                    }
                    // A pointer is captured only when it is the one that just went down. Because
                    // the skip button is tested before the pad, a point over both goes to skip.
                    if (isTouchInView(skipButton, point, pointerId, pointerCount, event) && actionId == pointerId) {
                        skipPointerId = pointerId
                        skipButton.downEvent(event, 0)
                    } else if (isTouchInView(directionView, point, pointerId, pointerCount, event) && pointerId == actionId) {
                        directionPointerId = pointerId
                        directionView.downEvent(point)
                    } else {
                        // Any pointer that does not drive the pad or the skip button is hit-tested
                        // against the buttons, one per pointer.
                        keyMask = keyMask or getKeyMask(point, pointerId, pointerCount, event)
                        // Keep only the direction bits, then add the pressed buttons
                        val lName = (bitUnit shl 4) or (bitUnit shl 7) or
                                (bitUnit shl 5) or (bitUnit shl 6)
                        keyState = keyState and lName
                        keyState = keyState or keyMask
                        // sendCommand runs once for each such pointer, each time with the mask
                        // gathered so far.
                        sendCommand()
                    }
                }
                // Reapplies the stored alpha after every event.
                applyAlpha(keyAlpha)
            }

        }

        /**
         * Loads the resource as a bitmap and returns a filtered, rotated copy. createBitmap sizes
         * the result to the rotated bounds, so a 90-degree turn of a non-square image swaps its
         * width and height.
         */
        private fun createRotatedDrawable(angle: Float, resId: Int): Drawable {
            val matrix = Matrix()
            val mBitmap = (currActivity.getDrawable(resId) as BitmapDrawable).bitmap
            matrix.setRotate(angle)
            return BitmapDrawable(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.width, mBitmap.height, matrix, true))
        }

        /**
         * First hit wins, so a point over two overlapping buttons reports only the earlier one.
         * Bits: B 0, Y 1, Select 2, Start 3, A 8, X 9. With bitUnit returning 1, A held gives
         * 256 and Start 8. Returns 0 when no button is hit.
         */
        fun getKeyMask(point: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            if (dispatchTouch(startButton, point, pointerId, pointerCount, event)) {
                return bitUnit shl 3
            } else if (dispatchTouch(selectButton, point, pointerId, pointerCount, event)) {
                return bitUnit shl 2
            } else if (dispatchTouch(buttonA, point, pointerId, pointerCount, event)) {
                return bitUnit shl 8
            } else if (dispatchTouch(buttonB, point, pointerId, pointerCount, event)) {
                return bitUnit shl 0
            } else if (dispatchTouch(buttonX, point, pointerId, pointerCount, event)) {
                return bitUnit shl 9
            } else if (dispatchTouch(buttonY, point, pointerId, pointerCount, event)) {
                return bitUnit shl 1
            }
            return 0
        }
    }

    /**
     * Clears the pressed map and re-adds the six buttons and the direction pad as not pressed.
     * loadLayout calls this before placing controls.
     */
    fun resetPressedStates() {
        pressedStates.run {
            clear()
            put(R.id.buttonA, false)
            put(R.id.buttonB, false)
            put(R.id.buttonX, false)
            put(R.id.buttonY, false)
            put(R.id.buttonStart, false)
            put(R.id.buttonSelect, false)
            put(R.id.controlDirection, false)
        }
    }

    /**
     * Unlike the pressed map, this one leaves out the direction pad, because the pad's touch is
     * tracked through directionPointerId instead.
     */
    fun resetTouchedStates() {
        touchedStates.run {
            clear()
            put(R.id.buttonA, false)
            put(R.id.buttonB, false)
            put(R.id.buttonX, false)
            put(R.id.buttonY, false)
            put(R.id.buttonStart, false)
            put(R.id.buttonSelect, false)
        }
    }

    /**
     * -1 marks a free control. MotionEvent pointer ids are never negative, so -1 never matches a
     * real pointer.
     */
    private var directionPointerId = -1
    private var skipPointerId = -1
    /**
     * Default full opacity, used until loadLayout replaces it from the configuration.
     */
    private var keyAlpha = 1.0f

    /**
     * Returns a new fragment. Its view and layout are only set up later, when initView runs.
     */
    companion object Factory {
        fun create(): KeyNesFragment {
            return KeyNesFragment()
        }
    }
}
