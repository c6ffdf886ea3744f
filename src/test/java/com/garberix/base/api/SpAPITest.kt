/*
 * Checks that SpAPI, once init has given it a context and a file name, stores values in that named
 * SharedPreferences file. A plain getSharedPreferences with the same name sees what SpAPI wrote.
 */
package com.garberix.base.api

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.garberix.emu.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpAPITest {

    @Test
    fun keepsValuesInTheAppsPrefsFile() {
        val context = RuntimeEnvironment.getApplication()
        val name = context.getString(R.string.prefsname)
        // init runs before any put or get. It takes the file name from R.string.prefsname.
        SpAPI.init(context, name)

        SpAPI.putInt("slot", 7)
        SpAPI.putString("core", "mGBA")

        val file = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        assertEquals(7, file.getInt("slot", 0))
        assertEquals("mGBA", SpAPI.getString("core"))
        // A missing key gives back the default passed in.
        assertEquals(3, SpAPI.getInt("absent", 3))
    }
}
