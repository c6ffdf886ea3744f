/*
 * Fragment that shows a game-pad skin with a joystick, a drag-to-skip button, Start/Select and
 * A/B/X/Y buttons, and turns multi-touch events into key state. initView builds the ViewHolder,
 * which wires the joystick and skip callbacks. touchEvent passes each MotionEvent to handleTouch.
 * handleTouch walks every pointer and sends it to the rocker, the skip button or the buttons.
 * Pointer ids are kept across events, so a finger that went down on the rocker or skip stays tied
 * to it until that finger lifts. Before initView runs, holder is null, so touchEvent and onStart
 * do nothing.
 */
package com.garberix.emu.game.ui.fragment

import android.graphics.Point
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.control.rocker.JoystickView
import com.garberix.control.rocker.OnTouchControlListener
import com.garberix.emu.R
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.widget.drag.DragSkipButton

class KeyFcSkinFragment : GamepadFragment() {

    private var holder: ViewHolder? = null
    private var keyStates: HashMap<Int, Boolean>? = null
    /**
     * Id of the finger that owns the joystick. -1 means no finger owns it; it is set on a down
     * inside the rocker and reset when that finger lifts.
     */
    private var rockerPointerId: Int = -1 //摇杆手指id
    /**
     * Id of the finger holding the skip button, with the same -1 rule as rockerPointerId.
     */
    private var skipPointerId: Int = -1
    /**
     * Applied to the rocker and the six buttons in updateAlpha and passed to applyAlpha after each
     * touch. The skip button is not changed by updateAlpha.
     */
    private var alpha = 1f //按键透明度

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_key_content_fc_skin)
    }

    override fun initView(view: View) {
        holder = ViewHolder(view)
    }

    override fun onStart() {
        super.onStart()
        // Reapplies alpha each time the fragment starts, once the holder exists.
        holder?.updateAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        holder?.handleTouch(event)
    }

    /**
     * Resets the touched-state map to six false entries.
     */
    fun resetTouchedStates() {
        // Called at the start of every handleTouch, so each event starts with all six button ids
        // set to false.
        touchedStates.clear()
        touchedStates.put(R.id.buttonA,false)
        touchedStates.put(R.id.buttonB,false)
        touchedStates.put(R.id.buttonX,false)
        touchedStates.put(R.id.buttonY,false)
        touchedStates.put(R.id.buttonStart,false)
        touchedStates.put(R.id.buttonSelect,false)
    }

    override fun clearViewCache() {
        // keyStates may be null, and the safe call then does nothing.
        keyStates?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private inner class ViewHolder internal constructor(view: View) : BaseViewHolder(view) {
        val rocker = getView(R.id.controlRocker) as JoystickView
        private val start = getView(R.id.buttonStart) as AppCompatButton
        private val select = getView(R.id.buttonSelect) as AppCompatButton
        private val buttonA = getView(R.id.buttonA) as AppCompatButton
        private val buttonB = getView(R.id.buttonB) as AppCompatButton
        private val buttonX = getView(R.id.buttonX) as AppCompatButton
        private val buttonY = getView(R.id.buttonY) as AppCompatButton
        private val skip = getView(R.id.buttonSkip) as DragSkipButton

        init {
            //震动类回调
            rocker.setShock(iShock())
            //设置按键响应回调
            rocker.setTouchControlListener(object : OnTouchControlListener {
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    // verticalPercent is negated, so updateDirectionKeys gets the opposite
                    // vertical sign from the one the joystick reports.
                    updateDirectionKeys(horizontalPercent, -verticalPercent)
                    setRockerBackground(angle, rocker)
                }
            })
            //设置跳过监听
            skip.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(bool: Boolean) {
                    skipGame(bool)
                }
            })
        }

        /**
         * 设置摇杆背景
         */
        private fun setRockerBackground(angle : Double,rocker: JoystickView){
            // Only exact values match. -1.0 picks the normal (released) image, and multiples of 45
            // from 45 to 360 pick a direction; by the drawable names, 90 is bottom and 270 is top.
            // Any other angle, 0.0 included, leaves the background unchanged.
            if (angle == -1.0) {
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_normal)
            }else if(angle == 45.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_bottom_right)
            }else if(angle == 90.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_bottom)
            }else if(angle == 135.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_bottom_left)
            }else if(angle == 180.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_left)
            }else if(angle == 225.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_top_left)
            }else if(angle == 270.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_top)
            }else if(angle == 315.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_top_right)
            }else if(angle == 360.0){
                rocker.background = currActivity.getDrawable(R.drawable.fc_key_skin_control_rocker_right)
            }
        }

        internal fun updateAlpha() {
            rocker.alpha = alpha
            start.alpha = alpha
            select.alpha = alpha
            buttonA.alpha = alpha
            buttonB.alpha = alpha
            buttonX.alpha = alpha
            buttonY.alpha = alpha
        }

        fun handleTouch(event: MotionEvent) {
            val count = event.pointerCount
            // Id of the pointer at actionIndex, the finger whose down or up produced this event.
            // New rocker or skip claims and rocker releases must match it.
            val upId = event.getPointerId(event.actionIndex)
            // Collects the button bits from all pointers in this event, so two fingers on A and B
            // give both bits together.
            var pressKeyCode = 0
            resetTouchedStates()
            //分析按压键码
            for (index in 0..(count - 1)) {
                val point = Point()
                point.x = event.getX(index).toInt()
                point.y = event.getY(index).toInt()
                val id = event.getPointerId(index)
                if (id == rockerPointerId) {
                    // While the owning finger is still down, it only moves the joystick and skips
                    // button handling.
                    if (isNotActionUp(id, count, event)) {
                        rocker.moveEvent(point)
                        Log.e("rocker", "moveEvent")
                        continue
                    } else if (id == upId) {
                        rocker.upEvent(point)
                        rockerPointerId = -1
                        Log.e("rocker", "upEvent")
                        continue
                    }
                }
                // The skip button is released only when the pointer that pressed it lifts; while
                // that finger stays down, moving or not, fast-forward holds.
                if(id == skipPointerId){
                    if (!isNotActionUp(id, count, event)) {
                        skip.upEvent(R.mipmap.fc_skin_key_skip_normal)
                        skipPointerId = -1
                    }
                } else if (isTouchInView(skip, point, id, count, event) && upId == id) {
                    skipPointerId = id
                    skip.downEvent(event,R.mipmap.fc_skin_key_skip_pressed)
                } else if (isTouchInView(rocker, point, id, count, event) && upId == id) {
                    rockerPointerId = id
                    rocker.downEvent(point)
                    Log.e("rocker", "downEvent")
                } else {
                    // Any pointer not on the rocker or skip is tested against the buttons, and its
                    // bit is added to the running mask.
                    pressKeyCode = pressKeyCode or buttonMask(point, id, count, event)
                    //清除旧的
                    keyState = keyState and ((bitUnit shl 4)
                            or (bitUnit shl 7)
                            or (bitUnit shl 5)
                            or (bitUnit shl 6))
                    //设置新的键
                    keyState = keyState or pressKeyCode
                    // Sent once per button pointer, so later sends carry the fuller mask.
                    sendCommand()
                }
            }
            applyAlpha(alpha)
        }

        /**
         * The first button that matches wins, so each pointer adds at most one bit. The shifts are
         * Start 3, Select 2, A 8, B 0, X 9 and Y 1. It returns 0 when no button is touched.
         */
        fun buttonMask(point: Point, id: Int, count: Int, event: MotionEvent): Int {
            var pressKeyCode = 0
            if (dispatchTouch(start, point, id, count, event)) {
                pressKeyCode = bitUnit shl 3
            } else if (dispatchTouch(select, point, id, count, event)) {
                pressKeyCode = bitUnit shl 2
            } else if (dispatchTouch(buttonA, point, id, count, event)) {
                pressKeyCode = bitUnit shl 8
            } else if (dispatchTouch(buttonB, point, id, count, event)) {
                pressKeyCode = bitUnit shl 0
            }else if (dispatchTouch(buttonX, point, id, count, event)) {
                pressKeyCode = bitUnit shl 9
            }else if (dispatchTouch(buttonY, point, id, count, event)) {
                pressKeyCode = bitUnit shl 1
            }
            return pressKeyCode
        }
    }

    companion object {

        /**
         * 获取实例
         */
        fun newInstance(): KeyFcSkinFragment {
            return KeyFcSkinFragment()
        }
    }
}
