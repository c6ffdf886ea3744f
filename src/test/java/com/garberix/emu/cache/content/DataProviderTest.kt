/*
 * Checks that ProcessDataManager stores the single, double and default handle configs under
 * separate provider paths and reads each one back as a bundle. An unknown path is also checked: it
 * answers an empty cursor. Each step goes through a new build().init(), so the values come back
 * through the provider and are not held in one manager instance.
 */
package com.garberix.emu.cache.content

import android.content.ContentValues
import android.net.Uri
import com.garberix.base.sdk.getApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataProviderTest {

    @Test
    fun keepsEachHandleConfigUnderItsOwnPath() {
        // As the handle setting screens write them
        ProcessDataManager.build().init().putSingleHandle(ContentValues().apply {
            put("single_left_map", "{\"1101\":\"2\"}")
            put("single_right_map", "{\"1104\":\"1\"}")
            put("single_is_rocker", false)
        })
        ProcessDataManager.build().init().putDoubleHandle(ContentValues().apply {
            put("double_left_map", "{\"1101\":\"10\"}")
            put("double_right_map", "{\"2101\":\"3\"}")
            put("double_is_rocker", true)
        })
        ProcessDataManager.build().init().putDefaultHandle(ContentValues().apply {
            put("default_left_map", "{\"1108\":\"3\"}")
            put("default_right_map", "{\"2108\":\"2\"}")
            put("default_is_rocker", true)
        })

        // and as the game screen reads them
        val single = ProcessDataManager.build().init().singleHandle!!
        assertEquals("{\"1101\":\"2\"}", single.getString("single_left_map"))
        assertEquals("{\"1104\":\"1\"}", single.getString("single_right_map"))
        // The default passed is true, so false shows the stored value was read.
        assertFalse(single.getBoolean("single_is_rocker", true))
        // The single bundle has none of the double handle's keys: each path returns only what was
        // put under it.
        assertNull(single.getString("double_left_map"))

        val double = ProcessDataManager.build().init().doubleHandle!!
        assertEquals("{\"1101\":\"10\"}", double.getString("double_left_map"))
        assertEquals("{\"2101\":\"3\"}", double.getString("double_right_map"))
        assertTrue(double.getBoolean("double_is_rocker"))

        val default = ProcessDataManager.build().init().defaultHandle!!
        assertEquals("{\"1108\":\"3\"}", default.getString("default_left_map"))
        assertEquals("{\"2108\":\"2\"}", default.getString("default_right_map"))
        assertTrue(default.getBoolean("default_is_rocker"))
    }

    @Test
    fun answersAnOtherPathWithoutExtras() {
        // An unknown path such as triple gets a cursor, not null, with no rows and empty extras;
        // it still has to be closed.
        val cursor = getApplication().contentResolver
            .query(Uri.parse("content://${ProcessDataManager.AUTHORITY}/triple"), null, null, null, null)!!
        assertTrue(cursor.extras.isEmpty)
        assertEquals(0, cursor.count)
        cursor.close()
    }
}
