/*
 * Checks CommonCheckBox's own listener. A tap toggles the box and reports. A setChecked that
 * leaves the state unchanged reports nothing. A setChecked that changes it reports the new state
 * with the box itself.
 */
package com.garberix.control.common

import android.app.Application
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
class CommonCheckBoxTest {

    @Test
    fun reportsEveryChangeFromTapOrCodeAndNothingElse() {
        val box = CommonCheckBox(RuntimeEnvironment.getApplication())
        val reported = ArrayList<String>()
        box.setOnCheckedChangeListener(object : CommonCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: CommonCheckBox, isChecked: Boolean) {
                // Each entry records whether the reported box is this instance, then the new
                // state.
                reported.add("${checkBox === box} $isChecked")
            }
        })

        box.performClick()
        assertTrue(box.isChecked)
        box.setChecked(true, false)
        box.setChecked(false, true)
        assertFalse(box.isChecked)

        // Only two entries: the tap to true and the change to false.
        assertEquals(listOf("true true", "true false"), reported)
    }
}
