/*
 * Drives an on-screen gamepad with a joystick, Start, Select, A, B, X and Y buttons and a
 * draggable skip button, placed from a stored key layout. initView builds the view holder and
 * loads the layout and transparency through getKeyJson, and onStart applies that transparency.
 * Each MotionEvent passed to touchEvent goes through the holder's dispatchTouch. There the rocker
 * and the skip button each claim one pointer id, kept in fragment fields across events. Every
 * other pointer is hit-tested against the face buttons, and the resulting bits are merged into the
 * inherited keyState before sendCommand.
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
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.isNotActionUp
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.setting.handler.getFcBean
import com.garberix.emu.setting.model.bean.FcBean
import com.garberix.emu.setting.model.bean.group.FcSkillBean
import com.garberix.emu.setting.model.bean.group.RockerBean
import com.garberix.emu.setting.model.bean.group.SelectBean
import com.garberix.emu.setting.model.bean.group.StartBean
import com.garberix.emu.setting.model.bean.skill.ABean
import com.garberix.emu.setting.model.bean.skill.BBean
import com.garberix.emu.setting.model.bean.skill.XBean
import com.garberix.emu.setting.model.bean.skill.YBean
import com.garberix.emu.widget.drag.DragSkipButton
import com.garberix.emu.widget.drag.setButtonLayout

class KeyFcFragment : GamepadFragment() {

    companion object {
        fun newInstance(): KeyFcFragment {
            return KeyFcFragment()
        }
    }

    private var viewHolder: ViewHolder? = null
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Id of the pointer driving the joystick, or -1 when none does; pointer ids are never
     * negative, so -1 matches no pointer.
     */
    private var rockerPointerId: Int = -1
    /**
     * Same ownership rule as rockerPointerId, for the pointer dragging the skip button.
     */
    private var skipPointerId: Int = -1
    /**
     * Transparency taken from the key config in loadKeyConfig; 1f keeps the controls opaque until
     * a config sets it.
     */
    private var alpha: Float = 1f

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_content_fc)
    }

    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        // The key passed to getKeyJson is fixed here, so every call loads the same layout.
        viewHolder?.loadKeyConfig(getKeyJson("FB Alpha 2012"))
    }

    override fun onStart() {
        super.onStart()
        // Applies the alpha stored by loadKeyConfig; until initView has created viewHolder, this
        // does nothing.
        viewHolder?.applyButtonAlpha()
    }

    override fun touchEvent(event: MotionEvent) {
        viewHolder?.dispatchTouch(event)
    }

    /**
     * Rebuilds the pressed-state map with every control unset, so stale entries from an earlier
     * config are dropped.
     */
    fun resetPressedStates() {
        pressedStates.clear()
        pressedStates[R.id.buttonA] = false
        pressedStates[R.id.buttonB] = false
        pressedStates[R.id.buttonX] = false
        pressedStates[R.id.buttonY] = false
        pressedStates[R.id.buttonStart] = false
        pressedStates[R.id.buttonSelect] = false
        pressedStates[R.id.controlRocker] = false
        pressedStates[R.id.buttonSkip] = false
    }

    /**
     * Unlike resetPressedStates, this covers only the six face buttons; the rocker and the skip
     * button track their pointers through rockerPointerId and skipPointerId instead.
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
     * Looks up and casts every control once, by id, when it is created; init then wires the
     * joystick and skip listeners.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        val rockerView: JoystickView = getView(R.id.controlRocker) as JoystickView
        private val startButton: AppCompatButton = getView(R.id.buttonStart) as AppCompatButton
        private val selectButton: AppCompatButton = getView(R.id.buttonSelect) as AppCompatButton
        private val buttonA: AppCompatButton = getView(R.id.buttonA) as AppCompatButton
        private val buttonB: AppCompatButton = getView(R.id.buttonB) as AppCompatButton
        private val buttonX: AppCompatButton = getView(R.id.buttonX) as AppCompatButton
        private val buttonY: AppCompatButton = getView(R.id.buttonY) as AppCompatButton
        private val skipButton: DragSkipButton = getView(R.id.buttonSkip) as DragSkipButton

        init {
            rockerView.setTouchControlListener(object : OnTouchControlListener {
                // The vertical percent is negated before it is passed on, which flips the vertical
                // axis on both the analog path and the direction-key path. The background is
                // updated on every move, whichever branch sent the input.
                override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                    if (rockerView.isRocker)
                        sendRockerAxes(horizontalPercent, -verticalPercent)
                    else
                        updateDirectionKeys(horizontalPercent, -verticalPercent)
                    setRockerBackground(angle, rockerView)
                }
            })
            skipButton.setOnSkipListener(object : DragSkipButton.OnSkipListener {
                override fun skipEvent(isClick: Boolean) {
                    skipGame(isClick)
                }
            })
        }

        /**
         * Changes the background only for an exact -1.0 (resting image) or an exact multiple of 45
         * from 45 to 360. For example, 90.0 shows the bottom drawable, while 100.0 leaves the
         * current background unchanged.
         */
        private fun setRockerBackground(degree: Double, rockerView: JoystickView) {
            if (degree == -1.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_normal)
            } else if (degree == 45.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom_right)
            } else if (degree == 90.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom)
            } else if (degree == 135.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_bottom_left)
            } else if (degree == 180.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_left)
            } else if (degree == 225.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top_left)
            } else if (degree == 270.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top)
            } else if (degree == 315.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_top_right)
            } else if (degree == 360.0) {
                rockerView.background = currActivity.getDrawable(R.drawable.fc_key_control_rocker_right)
            }
        }

        /**
         * The start, select, rocker and skill groups, and the A, B, X and Y entries within skill,
         * must all be present, because each !! throws NullPointerException on null. Pressed states
         * are reset before the new config is read.
         */
        public fun loadKeyConfig(keyJson: String?) {
            rockerView.isShock = iShock()
            resetPressedStates()
            val fcBean: FcBean = getFcBean(keyJson)
            Log.e("keyJson","${keyJson}")
            alpha = fcBean.keyAlpha
            // Forces direction-key mode, so touchMove calls updateDirectionKeys rather than
            // sendRockerAxes.
            rockerView.isRocker = false

            val startBean: StartBean = fcBean.start!!
            val selectBean: SelectBean = fcBean.select!!
            val rockerBean: RockerBean = fcBean.rocker!!
            val fcSkillBean: FcSkillBean = fcBean.skill!!
            val aBean: ABean = fcSkillBean.aBean!!
            val bBean: BBean = fcSkillBean.bBean!!
            val xBean: XBean = fcSkillBean.xBean!!
            val yBean: YBean = fcSkillBean.yBean!!

            // Each control is placed at the x and y stored in its group; the skip button's
            // position is not taken from the config.
            rockerView.setButtonLayout(rockerBean.x, rockerBean.y)
            startButton.setButtonLayout(startBean.x, startBean.y)
            selectButton.setButtonLayout(selectBean.x, selectBean.y)
            buttonA.setButtonLayout(aBean.x, aBean.y)
            buttonB.setButtonLayout(bBean.x, bBean.y)
            buttonX.setButtonLayout(xBean.x, xBean.y)
            buttonY.setButtonLayout(yBean.x, yBean.y)
        }

        /**
         * The skip button is left out, so the config's alpha never reaches it.
         */
        fun applyButtonAlpha() {
            rockerView.alpha = alpha
            startButton.alpha = alpha
            selectButton.alpha = alpha
            buttonA.alpha = alpha
            buttonB.alpha = alpha
            buttonX.alpha = alpha
            buttonY.alpha = alpha
        }

        /**
         * Walks all pointers on every event, not just the one that changed, so a held pointer is
         * handled again on each move.
         */
        fun dispatchTouch(event: MotionEvent) {
            val pointerCount = event.pointerCount
            // Holds the pointer id of the pointer that caused the event, not its index.
            val actionPointerId = event.getPointerId(event.actionIndex)

            // Touched flags are reset for each event before any pointer is examined.
            resetTouchedStates()

            // Collects the key bits of every pointer examined so far in this event, so each
            // sendCommand below also carries earlier pointers' buttons. For example, with pointer
            // 0 on A and pointer 1 on B, the first send has A's bit and the second has A's and B's
            // bits.
            var orKey = 0
            for (i in 0 until pointerCount) {
                var point = Point()
                point.x = event.getX(i).toInt()
                point.y = event.getY(i).toInt()
                val pId = event.getPointerId(i)
                // A pointer that owns the rocker moves it while isNotActionUp returns true. When
                // that pointer is the one being lifted, the rocker gets upEvent and is released.
                // If neither case holds, the pointer falls through to the hit tests below.
                if (pId == rockerPointerId) {
                    if (isNotActionUp(pId, pointerCount, event)) {
                        rockerView.moveEvent(point)
                        Log.e("rocker","moveEvent")
                        continue
                    }
                    if (pId == actionPointerId) {
                        rockerView.upEvent(point)
                        rockerPointerId = -1
                        Log.e("rocker","upEvent")
                        continue
                    }
                }
                // The same ownership rule as the rocker, applied to the skip button's pointer.
                if (pId == skipPointerId) {
                    if (isNotActionUp(pId, pointerCount, event)) {
                        skipButton.moveEvent(event)
                        continue
                    }
                    if (pId == actionPointerId) {
                        skipButton.upEvent(0)
                        skipPointerId = -1
                        continue
                    }
                }
                // Only the pointer that caused this event can take ownership, so a pointer already
                // resting on the rocker or the skip button cannot claim it on another pointer's
                // event. Skip is tested first, so it wins where the two overlap.
                if (isTouchInView(skipButton, point, pId, pointerCount, event) && actionPointerId == pId) {
                    skipPointerId = pId
                    skipButton.downEvent(event, 0)
                } else if (isTouchInView(rockerView, point, pId, pointerCount, event) && actionPointerId == pId) {
                    rockerPointerId = pId
                    rockerView.downEvent(point)
                    Log.e("rocker","downEvent")
                } else {
                    // Pointers not claimed by skip or the rocker are hit-tested against the face
                    // buttons; a pointer on none of them adds 0.
                    orKey = orKey or getPressedKey(point, pId, pointerCount, event)

                    // unit1 to unit4 are bitUnit shifted to bits 4, 7, 5 and 6, the four kept by
                    // the mask below, while getPressedKey only produces bits 0 to 3, 8 and 9.
                    val unit = bitUnit
                    val unit1 = unit shl 4
                    val unit2 = unit shl 7
                    val unit3 = unit shl 5
                    val unit4 = unit shl 6

                    // Infix or and and share one precedence and group from the left, so this is
                    // (bits 4 to 7) and state: the direction bits are kept, the buttons cleared.
                    keyState = unit1 or unit2 or unit3 or unit4 and keyState// keep bits 4-7, clear the others

                    keyState = keyState or orKey// press
                    // sendCommand runs once for each unclaimed pointer. If every pointer in an
                    // event is claimed by the rocker or skip button, nothing is sent and keyState
                    // stays as it was.
                    sendCommand()
                }
            }
            // Runs after every event with the stored alpha, even when no command was sent.
            applyAlpha(alpha)
        }

        // Key bit of the first button under the pointer, or 0 if none is touched
        fun getPressedKey(p: Point, pointerId: Int, pointerCount: Int, event: MotionEvent): Int {
            // Buttons are tested in this order and the first hit returns. The shifts are Start 3,
            // Select 2, A 8, B 0, X 9 and Y 1, so a point where Start overlaps Select yields only
            // Start's bit.
            if (this@KeyFcFragment.dispatchTouch(startButton, p, pointerId, pointerCount, event)) {
                return bitUnit shl 3
            }
            if (this@KeyFcFragment.dispatchTouch(selectButton, p, pointerId, pointerCount, event)) {
                return bitUnit shl 2
            }
            if (this@KeyFcFragment.dispatchTouch(buttonA, p, pointerId, pointerCount, event)) {
                return bitUnit shl 8
            }
            if (this@KeyFcFragment.dispatchTouch(buttonB, p, pointerId, pointerCount, event)) {
                return bitUnit shl 0
            }
            if (this@KeyFcFragment.dispatchTouch(buttonX, p, pointerId, pointerCount, event)) {
                return bitUnit shl 9
            }
            if (this@KeyFcFragment.dispatchTouch(buttonY, p, pointerId, pointerCount, event)) {
                return bitUnit shl 1
            }
            return 0
        }
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
