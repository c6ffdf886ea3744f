/*
 * Turns touches on an on-screen gamepad into key and joystick events for the presenter of the
 * hosting GameActivity. Subclasses hit-test each button with dispatchTouch, which records per-id
 * touched and pressed flags in the two maps. They then call applyAlpha, which dims touched buttons
 * and re-arms the pressed flag of untouched ones so the next press vibrates again. keyState is a
 * bitmask of held keys that updateDirectionKeys and sendCommand send as a short through
 * controlKey, and sendRockerAxes scales stick values for controlRocker.
 */
package com.garberix.emu.game.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.garberix.base.aidl.OnFragmentTouchListener
import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.getView
import com.garberix.emu.cache.iShock
import com.garberix.emu.game.handler.isTouchInView
import com.garberix.emu.game.ui.activity.GameActivity
import java.util.HashMap

abstract class GamepadFragment : BaseFragment(),
    OnFragmentTouchListener {

    /**
     * Private and never reassigned in this class, so every key and rocker event sent from here is
     * for player 0.
     */
    private var playerId: Short = 0
    /**
     * Bitmask of held keys sent to controlKey after toShort(); updateDirectionKeys owns bits 4 to
     * 7 and leaves every other bit untouched.
     */
    protected var keyState: Int = 0
    /**
     * Per button id: true once a press has vibrated, false when applyAlpha found it untouched. An
     * id with no entry is neither.
     */
    val pressedStates: HashMap<Int, Boolean> = HashMap()
    val touchedStates: HashMap<Int, Boolean> = HashMap()
    val bitUnit = 1

    private fun controlRocker(index: Int, axes: IntArray) {
        // The host must be a GameActivity or this cast throws; a null presenter silently drops the
        // event.
        val presenter = (currActivity as GameActivity).presenter
        presenter?.controlRockerEvent(index, axes)
    }

     fun controlKey(pressed: Boolean, playerId: Short, key: Short) {
        val presenter = (currActivity as GameActivity).presenter
        presenter?.controlKeyEvent(pressed, playerId, key)
    }

     fun skipGame(needSkip: Boolean) {
        (currActivity as GameActivity).skip(needSkip)
    }

    override fun createTouchListener(): OnFragmentTouchListener {
        return this
    }

    /**
     * Pads that keep a cache of their views clear it here when their view is destroyed.
     */
    open fun clearViewCache() {}


    fun dispatchTouch(
        button: View,
        p: Point,
        pointerId: Int,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        val id = button.id
        if (isTouchInView(button, p, pointerId, pointerCount, event)) {
            // Only an entry that is exactly false vibrates and turns true. A missing entry gives
            // null, so that touch skips both and only marks the button touched. applyAlpha is what
            // later writes false for it.
            if (pressedStates[id] == false) {
                vibrateOnPress()
                pressedStates[id] = true
            }
            touchedStates[id] = true
            return true
        }
        return false
    }


    fun sendCommand() {
        keyState = keyState or 0
        Log.e("send command", "" + keyState)
        controlKey(getTrue(), playerId, keyState.toShort())
    }


    fun sendRockerAxes(x: Float, y: Float) {
        val axes = IntArray(4)
        // Inputs are expected in -1..1 and toInt truncates toward zero, e.g. x = 0.5 gives 16383
        // and x = -1 gives -32767; the last two axes are always sent as 0.
        axes[0] = (32767f * x).toInt()
        axes[1] = (32767f * y).toInt()
        axes[2] = 0
        axes[3] = 0
        controlRocker(playerId.toInt(), axes)
    }


    fun updateDirectionKeys(x: Float, y: Float) {

        // Each bit is set only strictly past 0.55 and cleared otherwise, so the two bits of one
        // axis are never both set. E.g. x = -0.8, y = 0.2 on an empty mask sets only bit 6, giving
        // 64; x = 0.55 exactly sets neither bit 6 nor bit 7.
        if (x < -0.55f) {
            keyState = keyState or (bitUnit shl 6)
        } else {
            keyState = keyState and (bitUnit shl 6).inv()
        }

        if (x > 0.55f) {
            keyState = keyState or (bitUnit shl 7)
        } else {
            keyState = keyState and (bitUnit shl 7).inv()
        }
        if (y < -0.55f) {
            keyState = keyState or (bitUnit shl 4)
        } else {
            keyState = keyState and (bitUnit shl 4).inv()
        }
        if (y > 0.55f) {
            keyState = keyState or (bitUnit shl 5)
        } else {
            keyState = keyState and (bitUnit shl 5).inv()
        }
        controlKey(getTrue(), playerId, keyState.toShort())
    }


    fun applyAlpha(alphaN: Float) {
        // Needs the fragment's view, since view!! throws without it. Ids never touched are not in
        // the map, so their alpha and pressed flag stay as they are.
        val iterator: Iterator<Int> = touchedStates.keys.iterator()
        while (iterator.hasNext()) {
            val id: Int = iterator.next()
            val tV = view!!.getView<View>(id)
            if (touchedStates[id] == true) tV.alpha = 0.5f * alphaN
            else {
                tV.alpha = alphaN
                pressedStates[id] = false
            }
        }
    }

    private fun vibrateOnPress() {
        if (iShock()) {
            val vibrator =
                getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // A device whose property reads "linear" gets the reflective effect; any other device
            // gets a plain 4 ms vibration.
            if (isLinearHapticMotor()) {
                vibrateClick(vibrator)
            } else {
                vibrator.vibrate(4L)
            }
        }
    }

    @SuppressLint("PrivateApi") private fun isLinearHapticMotor(): Boolean {
        // SystemProperties is not public API, so it is reached by reflection; any failure logs the
        // stack trace and counts as not linear.
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            get.invoke(c, "sys.haptic.motor") == "linear"
        } catch (err: Exception) {
            err.printStackTrace()
            false
        }

    }

    private fun vibrateClick(vibrator: Vibrator) {
        try {
            // Below API 26 this does nothing, so a linear-motor device there gets no vibration at
            // all; reflection failures are only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val get = VibrationEffect::class.java.getMethod(
                    "get",
                    Int::class.javaPrimitiveType
                )
                val vibrationEffect = get.invoke(
                    VibrationEffect::class.java,
                    4
                )
                vibrator.vibrate(vibrationEffect as VibrationEffect)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
