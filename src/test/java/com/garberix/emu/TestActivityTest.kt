/*
 * Checks that TestActivity's two rockers each follow only the finger that went down on them, in
 * landscape. A listener on each rocker records "rocker:angle" strings. A multi-touch sequence is
 * built from centre offsets and dispatched to the activity. Knob placement is then checked by
 * drawing each rocker to a bitmap and testing single pixels, and the recorded angles are compared
 * in order at the end.
 */
package com.garberix.emu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import com.garberix.control.rocker.JoystickView
import com.garberix.control.rocker.OnTouchControlListener
import com.garberix.control.rocker.TouchView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TestActivityTest {

    @Test
    fun eachFingerDrivesTheRockerItWentDownOn() {
        RuntimeEnvironment.setQualifiers("+land")
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val left = screen.findViewById<TouchView>(R.id.rocker1)
        val right = screen.findViewById<JoystickView>(R.id.rocker2)
        val angles = mutableListOf<String>()
        left.setTouchControlListener(object : OnTouchControlListener {
            override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) { angles += "1:$angle" }
        })
        right.setTouchControlListener(object : OnTouchControlListener {
            override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) { angles += "2:$angle" }
        })
        // Turns an offset from a view's centre into absolute screen coordinates, the frame
        // dispatchTouchEvent works in.
        fun at(v: View, dx: Float, dy: Float) = MotionEvent.PointerCoords().apply {
            val l = IntArray(2).also { v.getLocationOnScreen(it) }
            x = l[0] + v.width / 2f + dx
            y = l[1] + v.height / 2f + dy
        }
        fun send(action: Int, vararg points: MotionEvent.PointerCoords) {
            // Pointer ids follow argument order, so the first point is id 0 and the second is id 1
            // in every event.
            val props = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i } }
            val t = SystemClock.uptimeMillis()
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, points.size, props, arrayOf(*points), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        }
        // Shifting 1 into the pointer-index bits marks pointer index 1 as the one going down or up
        // when ORed into the action.
        val pointer1 = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        // Down in the stick's inner circle: neutral, as on release; then out of it.
        send(MotionEvent.ACTION_DOWN, at(left, 5f, 0f))
        // 50 px right reports angle 360.0; the down in the inner circle before it reported -1.0,
        // the neutral value.
        send(MotionEvent.ACTION_MOVE, at(left, 50f, 0f))
        send(MotionEvent.ACTION_MOVE, at(left, 0f, -50f))
        // The second finger goes down 50 px below the right rocker's centre, which reports 90.0;
        // moving it 50 px left gives 180.0.
        send(MotionEvent.ACTION_POINTER_DOWN or pointer1, at(left, 0f, -50f), at(right, 0f, 50f))
        // The second finger moves on its rocker while the first holds still.
        send(MotionEvent.ACTION_MOVE, at(left, 0f, -50f), at(right, -50f, 0f))
        // Each knob is drawn where its finger holds it (pulled to the ring's reach), not at the centre
        fun knobAt(v: View, dx: Int, dy: Int): Boolean {
            val shot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            // A pixel 30 px from centre must have the knob's colour 0xFFFF9800. Because the
            // fingers are 50 px out, a match at 30 px shows the knob was pulled to the ring's
            // reach on the finger's side.
            return shot.getPixel(v.width / 2 + dx, v.height / 2 + dy) == 0xFFFF9800.toInt()
        }
        assertEquals(listOf(true, false, true, false), listOf(knobAt(left, 0, -30), knobAt(left, 0, 30),
                knobAt(right, -30, 0), knobAt(right, 30, 0)))
        // Finger 1 lifts from the right rocker; only that rocker lets go.
        send(MotionEvent.ACTION_POINTER_UP or pointer1, at(left, 0f, -50f), at(right, -50f, 0f))
        send(MotionEvent.ACTION_UP, at(left, 0f, -50f))
        // distinct() drops repeated reports from moves where a finger held still. The right
        // rocker's -1.0 after its pointer lifted, with no further left entry, shows that only that
        // rocker let go.
        assertEquals(listOf("1:-1.0", "1:360.0", "1:270.0", "2:90.0", "2:180.0", "2:-1.0"), angles.distinct())
    }
}
