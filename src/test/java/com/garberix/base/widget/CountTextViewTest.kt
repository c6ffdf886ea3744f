/*
 * Drives CountTextView's countdown on Robolectric's paused main looper, where posted work runs
 * only when the test advances time. The text shows the seconds left and steps once a second. The
 * listener fires once at the end.
 */
package com.garberix.base.widget

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CountTextViewTest {

    @Test
    fun countsDownSecondsThenCallsListenerOnce() {
        val view = CountTextView(RuntimeEnvironment.getApplication())
        var completed = 0
        view.setOnCountCompleteListener(object : CountTextView.OnCountCompleteListener {
            override fun complete() {
                completed++
            }
        })
        val looper = shadowOf(Looper.getMainLooper())

        view.startCount()
        // idle runs what is due now, so the first step shows 3s at time 0.
        looper.idle()
        assertEquals("3s", view.text.toString())
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals("2s", view.text.toString())
        // At 2.5 s the text shows 1s and the listener has not fired.
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals("1s", view.text.toString())
        assertEquals(0, completed)

        // At 3.1 s the count is over and the listener has fired once.
        looper.idleFor(Duration.ofMillis(600))
        assertEquals(1, completed)
        // Five more seconds add no call, so the count does not restart.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(1, completed)
    }
}
