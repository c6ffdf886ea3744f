/*
 * Feeds synthetic touches to CommonSwitch. A press and release 2 px apart counts as a tap, toggles
 * the switch and reports through the listener. A 30 px drag changes nothing. setStatus changes the
 * state without a report.
 */
package com.garberix.control.common

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonSwitchTest {

    private fun touch(view: CommonSwitch, action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time equals event time, y stays at 10 and there is no meta state. Each event is
        // recycled after dispatch because MotionEvent objects are pooled.
        val event = MotionEvent.obtain(time, time, action, x, 10f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun aTapTogglesAndReportsButSetStatusDoesNotReport() {
        val switch = CommonSwitch(RuntimeEnvironment.getApplication())
        val reported = ArrayList<Boolean>()
        switch.setOnSwitchChangeListener(object : CommonSwitch.OnSwitchChangeListener {
            override fun switchChange(isChecked: Boolean) {
                reported.add(isChecked)
            }
        })

        touch(switch, MotionEvent.ACTION_DOWN, 10f)
        // 10 to 12 is a 2 px move.
        touch(switch, MotionEvent.ACTION_UP, 12f)
        assertTrue(switch.isSwitchOn())
        assertEquals(listOf(true), reported)

        // A drag of more than 10 px is no tap
        touch(switch, MotionEvent.ACTION_DOWN, 10f)
        // 10 to 40 is a 30 px move.
        touch(switch, MotionEvent.ACTION_MOVE, 40f)
        touch(switch, MotionEvent.ACTION_UP, 40f)
        // Still on from the tap.
        assertTrue(switch.isSwitchOn())

        switch.setStatus(false)
        assertFalse(switch.isSwitchOn())
        // The drag and setStatus added no reports.
        assertEquals(listOf(true), reported)
    }
}
