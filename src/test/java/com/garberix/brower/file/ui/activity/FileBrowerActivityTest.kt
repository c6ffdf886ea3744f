/*
 * End-to-end run of the file picker. HomeRun sets up a returning user and the home activity, and
 * startResult asks the home activity to start FileBrowerActivity for a result. The test builds
 * that activity from the asked intent, opens roms then nes, goes back one level, opens nes again
 * and taps the ROM. The picker must finish with RESULT_OK and the file's path.
 */
package com.garberix.brower.file.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.garberix.base.systembean.FileBean
import com.garberix.emu.R
import com.garberix.emu.main.ui.activity.HomeRun
import com.garberix.emu.main.ui.activity.HomeRun.click
import com.garberix.emu.main.ui.activity.HomeRun.rows
import com.garberix.emu.main.ui.activity.HomeRun.sdcard
import com.garberix.emu.main.ui.activity.HomeRun.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileBrowerActivityTest {

    @Test
    fun startResultBrowsesTheFoldersAndReturnsThePickedFile() {
        HomeRun.returningUser()
        // The folders are made so the listing shows roms, then nes.
        val rom = File(sdcard, "roms/nes/dk.nes").apply { parentFile.mkdirs(); writeText("dk") }
        val home = HomeRun.home()
        val caller = home.get()

        // Starts the picker at the sdcard root.
        FileBrowerActivity.startResult(caller, FileBean("0", sdcard.path))
        val asked = shadowOf(caller).nextStartedActivityForResult
        assertEquals(12291, asked.requestCode)
        // Robolectric does not launch the started activity, so the test builds it from a copy of
        // the asked intent.
        val shown = Robolectric.buildActivity(FileBrowerActivity::class.java, Intent(asked.intent)).setup()
        val browser = shown.get()
        val title = browser.findViewById<Toolbar>(R.id.toolbar)
        fun open(name: String) {
            // Each opened folder adds a fragment, so the newest one holds the visible list. It is
            // looked up again on every call.
            val list = browser.supportFragmentManager.fragments.last().view!!.findViewById<RecyclerView>(R.id.ryList)
            // first throws if no row has that name, which fails the test.
            click(rows(list).first { it.findViewById<TextView>(R.id.tvName).text == name }.findViewById(R.id.item))
        }

        // The root's title is the sdcard_name string, not the folder's name.
        assertEquals(browser.getString(R.string.sdcard_name), title.title)
        open("roms")
        open("nes")
        assertEquals("nes", title.title)
        browser.onBackPressed()
        // settle lets the pending back-navigation work run before the title is read.
        settle(0.3)
        assertEquals("roms", title.title)
        open("nes")
        // Tapping a file, not a folder, ends the picker.
        open("dk.nes")

        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        assertEquals(rom.path, shadowOf(browser).resultIntent.data!!.path)
        // both leave the event bus
        shown.pause().stop().destroy()
        // The home activity is torn down as well.
        home.pause().stop().destroy()
    }
}
