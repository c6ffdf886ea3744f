/*
 * Turns multi-touch input into PSP-style controller input for the emulator: an analog rocker, a
 * direction pad, start/select, L/R and four face buttons, plus a draggable skip button. initView
 * builds a ViewHolder that places every control from the cached "PPSSPP" key config and records
 * its alpha, and onStart pushes that alpha onto the views. Each touch event then goes through
 * touchEvent to the holder's handleTouchEvent. The three pointer-id fields tie one finger to the
 * rocker, direction pad or skip button from its down to its up, so other fingers can press buttons
 * at the same time. Button hits become bits in the inherited keyState, which is sent with
 * sendCommand, while the rocker and pad report through their listeners.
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
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.setting.handler.getPspBean
import com.garberix.emu.widget.drag.DragSkipButton
import com.garberix.emu.widget.drag.setButtonLayout

/**
 * 模拟psp
 */
class KeyPspFragment : GamepadFragment() {

    /**
     * Null until initView runs; every caller goes through ?., so touches or onStart before that
     * point do nothing.
     */
    private var viewHolder: ViewHolder? = null
    //角色移动
    private var rockerPointerId = -1
    /**
     * Each pointer-id field holds the id of the finger that owns that control, or -1 when none
     * does; handleTouchEvent sets it on the owning finger's down and puts back -1 on that finger's
     * up.
     */
    private var directionPointerId = -1
    //按键
    private var skipPointerId = -1
    /**
     * Key transparency from the last applied config; it stays fully opaque until applyPspLayout
     * reads keyAlpha.
     */
    private var alpha = 1f

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_key_content_psp)

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        // The layout is read once, when the view is created, from the cached entry keyed "PPSSPP";
        // a null entry is passed to getPspBean unchanged.
        viewHolder?.applyPspLayout(getKeyJson("PPSSPP"))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the alpha stored by applyPspLayout is put back on the views each
        // time the fragment starts.
        viewHolder?.applyAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.handleTouchEvent(event)
    }

    /**
     * Looks up the control views from the inflated layout and wires their listeners in init; it is
     * inner so it can read and write the fragment's pointer ids, alpha and inherited key state.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        //方向与移动
        val directionView: DirectionView = getView(R.id.controlDirection) as DirectionView
        //摇杆事件
        val rockerView: TouchView = getView(R.id.controlRocker) as TouchView

        //开始
        private val startButton: AppCompatButton = getView(R.id.buttonStart) as AppCompatButton
        //选择
        private val selectButton: AppCompatButton = getView(R.id.buttonSelect) as AppCompatButton
        //L键
        private val buttonL: AppCompatButton = getView(R.id.buttonL) as AppCompatButton
        //R键
        private val buttonR: AppCompatButton = getView(R.id.buttonR) as AppCompatButton
        //游戏按键
        private val buttonA: AppCompatButton = getView(R.id.buttonA) as AppCompatButton
        //游戏按键
        private val buttonB: AppCompatButton = getView(R.id.buttonB) as AppCompatButton
        //游戏按键
        private val buttonX: AppCompatButton = getView(R.id.buttonX) as AppCompatButton
        //游戏按键
        private val buttonY: AppCompatButton = getView(R.id.buttonY) as AppCompatButton
        //跳过按钮
        private val skipButton: DragSkipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            rockerView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // The vertical percent is negated before it is sent, so the axis sign that
                    // goes out is the reverse of what the TouchView reports; the direction pad
                    // below does the same.
                    sendRockerAxes(horizontalPercent, -verticalPercent)
                    setRockerBackground(angle, rockerView)
                }
            })
            directionView.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                }
            })
            // Releasing the pad restores the normal drawable; while it is pressed, one of the
            // eight direction callbacks below chooses the pressed image.
            directionView.setActionUpCallback(object : DirectionView.ActionUpListener {
                override fun actionUp() {
                    directionView.background = currActivity.getDrawable(R.drawable.gba_key_control_direction_normal)
                }
            })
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
                override fun skipEvent(bool: Boolean) {
                    skipGame(bool)
                }
            })
        }

        /**
         * Chooses the rocker drawable by exact angle match: -1.0 restores the normal image, and
         * multiples of 45 from 45 to 360 pick one of eight directions, with 90 showing bottom and
         * 270 top, so angles grow clockwise from the right on screen. Any other value, including
         * 0.0, leaves the current drawable in place.
         */
        private fun setRockerBackground(angle: Double, view: TouchView) {
            if (angle == -1.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_normal)
            } else if (angle == 45.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom_right)
            } else if (angle == 90.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom)
            } else if (angle == 135.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom_left)
            } else if (angle == 180.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_left)
            } else if (angle == 225.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top_left)
            } else if (angle == 270.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top)
            } else if (angle == 315.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top_right)
            } else if (angle == 360.0) {
                view.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_right)
            }
        }

        /**
         * 应用布局
         */
        fun applyPspLayout(config: String?) {
            // The vibration setting is read again each time a layout is applied, so a new call
            // picks up changes.
            rockerView.setShock(iShock())
            directionView.setShock(iShock())
            // Pressed flags for all ten controls are reset before the new positions take effect.
            resetPressedStates()
            val pspBean = getPspBean(config)
            // Alpha is only stored here; applyAlpha is what puts it on the views.
            alpha = pspBean.keyAlpha
            // Every section is required: each !! throws NullPointerException if the parsed bean
            // lacks start, select, control, rocker, L, R, skill or any of its four face keys.
            val start = pspBean.start!!
            val select = pspBean.select!!
            val control = pspBean.control!!
            val rocker = pspBean.rocker!!
            val lBean = pspBean.lBean!!
            val rBean = pspBean.rBean!!
            val skill = pspBean.skill!!
            val aBean = skill.aBean!!
            val bBean = skill.bBean!!
            val xBean = skill.xBean!!
            val yBean = skill.yBean!!
            // Each control is placed at the x and y its config section gives.
            directionView.setButtonLayout(control.x, control.y)
            rockerView.setButtonLayout(rocker.x, rocker.y)
            startButton.setButtonLayout(start.x, start.y)
            selectButton.setButtonLayout(select.x, select.y)
            buttonL.setButtonLayout(lBean.x, lBean.y)
            buttonR.setButtonLayout(rBean.x, rBean.y)
            buttonA.setButtonLayout(aBean.x, aBean.y)
            buttonB.setButtonLayout(bBean.x, bBean.y)
            buttonX.setButtonLayout(xBean.x, xBean.y)
            buttonY.setButtonLayout(yBean.x, yBean.y)
        }

        /**
         * 应用透明度
         */
        fun applyAlpha() {
            // Sets the stored alpha on the ten control views; the skip button is not included.
            directionView.alpha = alpha
            rockerView.alpha = alpha
            startButton.alpha = alpha
            selectButton.alpha = alpha
            buttonA.alpha = alpha
            buttonB.alpha = alpha
            buttonX.alpha = alpha
            buttonY.alpha = alpha
            buttonL.alpha = alpha
            buttonR.alpha = alpha
        }

        /**
         * Scans every pointer in the event each time, not only the one that changed. A pointer
         * owned by the rocker, pad or skip button is forwarded to that control and skipped. Any
         * other pointer is hit-tested, either to claim a free control or to press buttons.
         */
        fun handleTouchEvent(event: MotionEvent) {
            //触点数量
            val pointCount = event.pointerCount
            //手势id
            val actionPointId = event.getPointerId(event.actionIndex)
            // Collects button bits across all pointers of this event, so fingers on A and Start
            // leave bits 8 and 3 set together.
            var keyMask = 0
            //重置按键触摸状态
            resetTouchedStates()
            // Touched flags were cleared just above, so a button that no pointer hits in this
            // event ends up not touched.
            for (index in 0 until pointCount) {
                val touchPoint = Point()
                // Coordinates are truncated to whole pixels for the hit tests.
                touchPoint.x = event.getX(index).toInt()
                touchPoint.y = event.getY(index).toInt()
                val pointerId = event.getPointerId(index)
                // psp摇杆
                if (pointerId == rockerPointerId) {
                    // While isNotActionUp holds for the owning finger, the control only gets move
                    // events and the loop moves on to the next pointer.
                    if (isNotActionUp(pointerId, pointCount, event)) {
                        rockerView.moveEvent(touchPoint)
                        continue
                    } else if (actionPointId == pointerId) {
                        rockerView.upEvent(touchPoint)
                        rockerPointerId = -1
                        continue
                    }
                }
                //psp方向键
                if (pointerId == directionPointerId) {
                    if (isNotActionUp(pointerId, pointCount, event)) {
                        directionView.moveEvent(touchPoint)
                        continue
                    } else if (actionPointId == pointerId) {
                        directionView.upEvent(touchPoint)
                        directionPointerId = -1
                        continue
                    }
                }
                //跳过按键
                if (pointerId == skipPointerId) {
                    // Unlike the rocker and pad, the skip button gets the whole MotionEvent rather
                    // than one point.
                    if (isNotActionUp(pointerId, pointCount, event)) {
                        //滑动响应
                        skipButton.moveEvent(event)
                        continue
                    }
                    if (pointerId == actionPointId) {
                        skipButton.upEvent(0)
                        skipPointerId = -1
                        continue
                    }
                }
                when {
                    // The tests run in order: skip button, rocker, then pad. A control is claimed
                    // only by the finger whose action caused this event, so a finger already
                    // resting on it does not take it over.
                    isTouchInView(skipButton, touchPoint, pointerId, pointCount, event) && actionPointId == pointerId -> {
                        skipPointerId = pointerId
                        skipButton.downEvent(event, 0)
                    }

                //摇杆按钮
                    isTouchInView(rockerView, touchPoint, pointerId, pointCount, event) && actionPointId == pointerId -> {
                        rockerPointerId = pointerId
                        rockerView.downEvent(touchPoint)
                    }

                //方向键按钮
                    isTouchInView(directionView, touchPoint, pointerId, pointCount, event) && actionPointId == pointerId -> {
                        directionPointerId = pointerId
                        directionView.downEvent(touchPoint)
                    }
                //认定为游戏按键
                    else -> {
                        keyMask = keyMask or keyMaskAt(touchPoint, pointerId, pointCount, event)
                        //第4/5/6/7位的掩码
                        val keyClearAll = bitUnit shl 4 or (bitUnit shl 7) or (bitUnit shl 5) or (bitUnit shl 6)
                        //只保留4/5/6/7位，清除其余按键码
                        keyState = keyState and keyClearAll
                        keyState = keyState or keyMask
                        // Sent once for each pointer that reaches this branch, each time carrying
                        // the mask collected so far.
                        sendCommand()
                    }
                }
            }
            // The qualifier calls the fragment's one-argument applyAlpha, not the holder's own
            // applyAlpha.
            this@KeyPspFragment.applyAlpha(alpha)
        }

        /**
         * 获取按下的按键码
         */
        fun keyMaskAt(point: Point, pointerId: Int, pointCount: Int, event: MotionEvent) = when {
            //开始
            dispatchTouch(startButton, point, pointerId, pointCount, event) -> {
                // Buttons are tested in order and the first hit wins, so one pointer gives at most
                // one bit. Shifts of bitUnit are B 0, Y 1, Select 2, Start 3, A 8, X 9, L 10, R
                // 11; no button uses 4 to 7.
                bitUnit shl 3
            }
            //选择
            dispatchTouch(selectButton, point, pointerId, pointCount, event) -> {
                bitUnit shl 2
            }
            //L键
            dispatchTouch(buttonL, point, pointerId, pointCount, event) -> {
                bitUnit shl 10
            }
            //R键
            dispatchTouch(buttonR, point, pointerId, pointCount, event) -> {
                bitUnit shl 11
            }

            //A键
            dispatchTouch(buttonA, point, pointerId, pointCount, event) -> {
                bitUnit shl 8
            }
            //B键
            dispatchTouch(buttonB, point, pointerId, pointCount, event) -> {
                bitUnit shl 0
            }
            //X键
            dispatchTouch(buttonX, point, pointerId, pointCount, event) -> {
                bitUnit shl 9
            }
            //Y键
            dispatchTouch(buttonY, point, pointerId, pointCount, event) -> {
                bitUnit shl 1
            }
            //无效按键
            else -> {
                // A point that misses every button adds nothing to the mask.
                0
            }
        }
    }

    /**
     * 重置按键触摸状态
     */
    fun resetTouchedStates() {
        // The map is cleared and then refilled, so only these eight button ids remain, each false.
        touchedStates.clear()
        //把所有键值全部归零
        touchedStates[R.id.buttonA] = false
        touchedStates[R.id.buttonB] = false
        touchedStates[R.id.buttonX] = false
        touchedStates[R.id.buttonY] = false
        touchedStates[R.id.buttonL] = false
        touchedStates[R.id.buttonR] = false
        touchedStates[R.id.buttonStart] = false
        touchedStates[R.id.buttonSelect] = false
    }

    /**
     * 清理
     */
    fun resetPressedStates() {
        // Unlike resetTouchedStates, this also resets the direction pad and rocker ids, ten
        // entries in all.
        pressedStates.clear()
        //把所有键值全部归零
        pressedStates[R.id.buttonA] = false
        pressedStates[R.id.buttonB] = false
        pressedStates[R.id.buttonX] = false
        pressedStates[R.id.buttonY] = false
        pressedStates[R.id.buttonL] = false
        pressedStates[R.id.buttonR] = false
        pressedStates[R.id.buttonStart] = false
        pressedStates[R.id.buttonSelect] = false
        pressedStates[R.id.controlDirection] = false
        pressedStates[R.id.controlRocker] = false
    }

    private var keyStates: HashMap<Int, Boolean>? = null

    /**
     * 清理缓存
     */
    override fun clearViewCache() {
        keyStates?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object Factory {
        /**
         * Takes no arguments; all configuration comes from the cached key config read in initView.
         */
        fun create() = KeyPspFragment()
    }
}
