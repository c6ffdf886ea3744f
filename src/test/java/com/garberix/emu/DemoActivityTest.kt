/*
 * Drives DemoActivity end to end under Robolectric in landscape. Core and ROM files are written to
 * external storage, handed in as picker results, and the game is started; then each panel's
 * buttons are tapped and checked through the info TextView and the latest toast. Input is checked
 * by holding touches on the key and analog views, then saving a slot and reading the state file's
 * key=value lines back. Every helper reads the lateinit demo field, so buildActivity must assign
 * it before any helper runs; after the test the engine is told to quit through GameJNI.
 */
package com.garberix.emu

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garberix.library.GameJNI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DemoActivityTest {

    private lateinit var demo: DemoActivity

    @After
    fun quit() = GameJNI.nd_retroarch_quit()

    /**
     * Advances the main looper 100 ms at a time, at most 30 rounds, and returns as soon as done()
     * holds. done() is checked after each idle, so { true } idles exactly once. The default never
     * holds, so every round runs. The 20 ms real sleep gives threads outside the looper wall time
     * to work.
     */
    private fun settle(done: () -> Boolean = { false }) = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(20)
    }

    private fun tap(id: Int) = demo.findViewById<View>(id).performClick()
    private fun type(id: Int, text: String) = demo.findViewById<EditText>(id).setText(text)
    private val info get() = demo.findViewById<TextView>(R.id.info).text.toString()

    /** Another app (the chooser's file picker) answers with [file]. */
    private fun pick(button: Int, file: File) {
        tap(button)
        // The picker that tap started is taken off the shadow's started-for-result queue and its
        // own intent is echoed back. That lets receiveResult match the request the activity made;
        // without it the activity never gets the file.
        val asked = shadowOf(demo).nextStartedActivityForResult
        shadowOf(demo).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A finger held on [view] (scrolled into sight first), [dx] right and [dy] down of its centre. */
    private fun hold(view: View, dx: Float, dy: Float) {
        // Touch coordinates come from the on-screen location, so a view scrolled out of sight
        // would be hit in the wrong place.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        settle { true }
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f + dx
        val y = at[1] + view.height / 2f + dy
        // Only ACTION_DOWN is sent, never UP, so the press is still held when a later saveSlot
        // writes the state.
        demo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        settle { true }
    }

    private fun saveSlot(slot: Int): Map<String, String> {
        tap(R.id.save_game_state)
        type(R.id.save_slot, "$slot")
        tap(R.id.save_game)
        settle { true }
        // The state file is named from the ROM's base name plus the slot, e.g. slot 2 gives
        // zelda.state2, in RetroArch/states under the save path typed in the test.
        val state = File(Environment.getExternalStorageDirectory(), "RetroArch/states/zelda.state$slot")
        assertTrue(info.contains(state.path))
        // Each line is split at its first '=', so "analog=0 0 0 -32767" becomes analog to "0 0 0
        // -32767"; when a key repeats, the last line wins.
        return state.readLines().associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    @Test
    fun drivesTheEngineThroughEveryPanel() {
        RuntimeEnvironment.setQualifiers("+land")
        val sd = Environment.getExternalStorageDirectory()
        // The core file's text is the name that the later core_info check expects as libraryName.
        val core = File(sd, "Download/mgba_libretro.so").apply { parentFile.mkdirs(); writeText("mGBA\n") }
        val rom = File(sd, "RetroArch/games/zelda.gba").apply { parentFile.mkdirs(); writeText("rom") }
        demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        pick(R.id.select_core, core)
        pick(R.id.select_game, rom)
        type(R.id.save_path, File(sd, "RetroArch").path)
        // Starting is held back until the picked core has been copied into cores/ under the app's
        // data directory.
        settle { File(demo.applicationInfo.dataDir, "cores/mgba_libretro.so").exists() }
        tap(R.id.start_game)
        // Toast code 3 marks a running game; the pause and resume checks below expect 2 and then 3
        // again.
        settle { ShadowToast.getTextOfLatestToast() == "game state changed 3" }
        assertTrue(info.startsWith("Input Desc:"))

        tap(R.id.set_game_state)
        tap(R.id.pause_game)
        settle { true }
        assertEquals("game state changed 2", ShadowToast.getTextOfLatestToast())
        tap(R.id.resume_game)
        settle { true }
        assertEquals("game state changed 3", ShadowToast.getTextOfLatestToast())
        type(R.id.opt_idx, "0")
        type(R.id.val_idx, "2")
        tap(R.id.core_option_set)
        tap(R.id.core_option)
        // Option 0 is read back with value index 2, and its description is Frameskip.
        assertTrue(info.startsWith("0--CoreOption{desc='Frameskip'") && info.contains("index=2"))
        tap(R.id.core_info)
        assertTrue(info.contains("libraryName='mGBA'"))
        tap(R.id.fps)
        // A real sleep, so the fps counter has wall time to measure before the looper runs.
        Thread.sleep(200)
        settle { demo.findViewById<TextView>(R.id.fps_info).text.isNotEmpty() }
        assertTrue(demo.findViewById<TextView>(R.id.fps_info).text.toString().toFloat() > 0)

        tap(R.id.game_key)
        hold(demo.findViewById(R.id.key_a), 0f, 0f)
        tap(R.id.analog)
        val sticks = demo.findViewById<ViewGroup>(R.id.analog_control)
        // Holding 50 px right of the left stick's centre gives full deflection, 32767 on its first
        // axis, while key_a still held gives keys 256.
        hold(sticks.getChildAt(0), 50f, 0f)
        val left = saveSlot(1)
        assertEquals("256", left["keys"])
        assertTrue(left["analog"]!!.startsWith("32767 0 "))
        // The finger goes over to the right stick; the left one springs back.
        tap(R.id.analog)
        hold(sticks.getChildAt(1), 0f, -50f)
        // The right stick held 50 px up gives -32767 on the fourth axis, and the left stick's axes
        // read 0 again.
        assertEquals("0 0 0 -32767", saveSlot(2)["analog"])

        tap(R.id.load_game)
        // Slot 3's state records which state load_game used: the one last saved, slot 2.
        assertTrue(saveSlot(3)["loaded"]!!.endsWith("zelda.state2"))
        tap(R.id.run_game)
        tap(R.id.take_screenshot)
        // The screenshot is written beside the ROM, named zelda- plus a suffix and .png.
        assertTrue(rom.parentFile.list()!!.any { it.startsWith("zelda-") && it.endsWith(".png") })

        tap(R.id.exit)
        tap(R.id.netplay)
        tap(R.id.start_game)
        settle { ShadowToast.getTextOfLatestToast() == "net state changed 1" }
        assertEquals("net state changed 1", ShadowToast.getTextOfLatestToast())
        tap(R.id.exit)
        // As client, with a server address typed, the net toast reaches state 2 where the host
        // reached 1.
        tap(R.id.client)
        type(R.id.server_ip, "127.0.0.1")
        tap(R.id.start_game)
        settle { ShadowToast.getTextOfLatestToast() == "net state changed 2" }
        assertEquals("net state changed 2", ShadowToast.getTextOfLatestToast())
    }
}
