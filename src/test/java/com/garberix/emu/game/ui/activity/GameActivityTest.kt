/*
 * Drives GameActivity under Robolectric through the GameRun helpers. Each test shelves a game file
 * with a core file and a library name, launches it with play(), and feeds it touches, key events
 * or menu choices. It then reads back what the engine stored. A menu save writes a history entry
 * under the game's md5, and record() turns that entry into named values ("keys", "analog",
 * "loaded") for the assertions. Engine work and dialogs finish asynchronously, so several steps
 * call settle or sleep before checking.
 */
package com.garberix.emu.game.ui.activity

import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.emu.cache.insertOrReplaceSkinType
import com.garberix.emu.cache.putAutoSave
import com.garberix.emu.cache.queryHistoryListByGameMd5
import com.garberix.emu.game.GameRun
import com.garberix.emu.game.GameRun.menu
import com.garberix.emu.game.GameRun.play
import com.garberix.emu.game.GameRun.point
import com.garberix.emu.game.GameRun.record
import com.garberix.emu.game.GameRun.settle
import com.garberix.emu.game.GameRun.touch
import com.garberix.emu.game.model.bean.GameSkinType
import com.garberix.emu.game.ui.fragment.EmptyFragment
import com.garberix.emu.game.ui.fragment.KeyPspFragment
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.window.StatusDialog
import com.garberix.library.GameJNI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /**
     * Runs after every test, whether it passed or failed, so GameRun.end() is called once for
     * whatever session play() opened.
     */
    @After
    fun endProcess() = GameRun.end()

    @Test
    fun touchesReachTheEngineAndTheMenuSavesThem() {
        val game = GameRun.shelf("tekken.iso", "PSP游戏核心.so", "PPSSPP")
        val activity = play(game).get()
        // The PSP core is expected to get the KeyPspFragment pad, and the buttonA and
        // controlRocker views touched below are looked up in it.
        assertTrue(GameRun.pad(activity) is KeyPspFragment)

        // Finger 0 holds A, finger 1 pushes the stick right, finger 2 taps the menu: save.
        val a = point(activity.findViewById(R.id.buttonA))
        val stick = activity.findViewById<View>(R.id.controlRocker)
        // Finger 0 goes down on A first. POINTER_DOWN with index 1 adds a second pointer at the
        // stick's centre while A stays in the event. MOVE then shifts pointer 1 by half the
        // stick's width. menu() passes both points, so the save happens while both fingers are
        // still down.
        touch(activity, MotionEvent.ACTION_DOWN, a)
        touch(activity, MotionEvent.ACTION_POINTER_DOWN, a, point(stick), index = 1)
        touch(activity, MotionEvent.ACTION_MOVE, a, point(stick, stick.width / 2f))
        menu(activity, R.id.menuSave, a, point(stick, stick.width / 2f))

        // single() fails unless exactly one history entry exists for this md5, so the one menu
        // save made exactly one entry.
        val history = queryHistoryListByGameMd5(game.md5Code).single()
        val state = record(history)
        assertEquals("256", state["keys"])
        // "analog" holds two space-separated numbers: the first must be above 30000 and the second
        // exactly "0".
        assertTrue(state["analog"]!!.split(" ").let { it[0].toInt() > 30000 && it[1] == "0" })
        // The save must also have written a non-empty cover image file.
        assertTrue(File(history.cover).length() > 0)
    }

    @Test
    fun theArcadeStickLetsGoOfItsDirectionBackInTheCentre() {
        val game = GameRun.shelf("kof97.zip", "街机游戏核心.so", "FB Alpha 2012")
        val activity = play(game).get()
        val a = point(activity.findViewById(R.id.buttonA))
        val stick = activity.findViewById<View>(R.id.controlRocker)
        touch(activity, MotionEvent.ACTION_DOWN, a)
        // Saving with only A held gives a baseline key value, so the later check compares against
        // whatever this core reports for A rather than a fixed number.
        menu(activity, R.id.menuSave, a)
        val onlyA = record(queryHistoryListByGameMd5(game.md5Code).single())["keys"]

        // Finger 1 pushes the stick right, then slides back to its centre without lifting.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN, a, point(stick, stick.width / 2f), index = 1)
        touch(activity, MotionEvent.ACTION_MOVE, a, point(stick))
        menu(activity, R.id.menuSave, a, point(stick))
        // Two entries exist now; the test reads first() as the latest save, whose keys must equal
        // the A-only baseline.
        assertEquals(onlyA, record(queryHistoryListByGameMd5(game.md5Code).first())["keys"])
    }

    @Test
    fun skipFastForwardsWhileHeld() {
        val activity = play(GameRun.shelf("mario.gba", "GBA模拟核心.so", "mGBA")).get()
        val skip = point(activity.findViewById(R.id.buttonSkip))
        // The engine's frame rate over the next 300 ms.
        fun rate(): Float {
            GameJNI.nd_retroarch_game_get_fps()
            Thread.sleep(300)
            return GameJNI.nd_retroarch_game_get_fps()
        }
        val normal = rate()
        touch(activity, MotionEvent.ACTION_DOWN, skip)
        val held = rate()
        touch(activity, MotionEvent.ACTION_UP, skip)
        // For example, a normal rate of 60 needs a held rate above 120, and if held were 130 the
        // reading after release must be below 65.
        assertTrue(held > 2 * normal)
        assertTrue(rate() < held / 2)
    }

    @Test
    fun aStateChosenInTheSaveStatesLoads() {
        val game = GameRun.shelf("contra.nes", "FC模拟器核心.so", "FCEUmm")
        val controller = play(game)
        val activity = controller.get()
        // This save gives the state that will be picked from the history list later.
        menu(activity, R.id.menuSave)
        val first = queryHistoryListByGameMd5(game.md5Code).single()

        menu(activity, R.id.menuHistory)
        // The history screen is built from the intent the game started, so it runs as a separate
        // activity while the game controller stays alive.
        val states = Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The game is paused and stopped and its surface is reported gone, as when another screen
        // covers it; settle runs with an always-true condition and the sleep gives the engine time
        // before the row is clicked.
        controller.pause().stop()
        GameRun.surface(activity, false)
        settle { true }
        Thread.sleep(800)
        states.window.decorView.findViewById<View>(R.id.item).performClick()
        // GameActivity is single-task: the choice comes back to the running game.
        controller.newIntent(shadowOf(states).nextStartedActivity).restart().start().resume()
        // The surface comes back before the second save, so the engine has one to run on.
        GameRun.surface(activity, true)
        menu(activity, R.id.menuSave)

        val next = queryHistoryListByGameMd5(game.md5Code).first()
        // The new save's "loaded" value must name the first state's file, which shows the chosen
        // state was loaded.
        assertEquals(first.file, record(next)["loaded"])
    }

    @Test
    fun aStartFromAStateLoadsIt() {
        val game = GameRun.shelf("sonic.md", "MD游戏核心.so", "PicoDrive")
        val activity = play(game).get()
        menu(activity, R.id.menuSave)
        val saved = queryHistoryListByGameMd5(game.md5Code).single()
        // saveAndExit both saves and finishes; settle waits for isFinishing before the same game
        // is played again.
        menu(activity, R.id.saveAndExit)
        settle { activity.isFinishing }

        // The launcher lambda replaces the normal start with launchFromHistory, passing the saved
        // file and its reference.
        val again = play(game) { GameActivity.launchFromHistory(it, game, saved.file, saved.reference) }.get()
        menu(again, R.id.menuSave)
        assertEquals(saved.file, record(queryHistoryListByGameMd5(game.md5Code).first())["loaded"])
    }

    @Test
    fun exitSavesOnlyWithAutoSave() {
        val game = GameRun.shelf("kof97.zip", "街机游戏核心.so", "FB Alpha 2012")
        // Auto-save is off for the first run, so exiting must leave the engine state at 0 and no
        // history entry.
        putAutoSave(false)
        val activity = play(game).get()
        menu(activity, R.id.menuExit)
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(0, GameJNI.nd_retroarch_game_get_state())
        assertTrue(queryHistoryListByGameMd5(game.md5Code).isEmpty())

        putAutoSave(true)
        val saving = play(game).get()
        menu(saving, R.id.menuExit)
        settle { saving.isFinishing }
        // Only the second run, with auto-save on, can have saved, so exactly one entry means its
        // exit saved once.
        assertEquals(1, queryHistoryListByGameMd5(game.md5Code).size)
    }

    @Test
    fun gamepadKeysReachTheEngineOnlyInAHandleMode() {
        val game = GameRun.shelf("contra.nes", "FC模拟器核心.so", "FCEUmm")
        // The pad name registered with GameRun matches the device made below, and mIsExternal is
        // set by reflection so the device reports itself as external.
        GameRun.connectPad("Gamepad")
        val activity = play(game).get()
        val pad = ShadowInputDevice.makeInputDeviceNamed("Gamepad")
        ReflectionHelpers.setField(pad, "mIsExternal", true)
        fun press(code: Int) {
            // Device id 7 and SOURCE_GAMEPAD mark the event as coming from the pad; setDevice ties
            // it to the shadow device above.
            val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)
            Shadow.extract<ShadowInputEvent>(event).setDevice(pad)
            activity.dispatchKeyEvent(event)
        }
        press(KeyEvent.KEYCODE_BUTTON_A)
        menu(activity, R.id.menuSave)
        // Before a handle mode is chosen, A from the pad must leave the keys at "0".
        assertEquals("0", record(queryHistoryListByGameMd5(game.md5Code).first())["keys"])

        menu(activity, R.id.menuMapping)
        val handles = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.handleList)
        val default = (0 until handles.childCount).map { handles.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvName).text == "默认手柄" }
        // viewTop is clicked twice on the row whose name matches, and the test then waits until an
        // EmptyFragment is attached before pressing keys again.
        default.findViewById<View>(R.id.viewTop).performClick()
        default.findViewById<View>(R.id.viewTop).performClick()
        settle { activity.supportFragmentManager.fragments.any { it is EmptyFragment } }
        press(KeyEvent.KEYCODE_BUTTON_A)
        press(KeyEvent.KEYCODE_DPAD_UP)
        menu(activity, R.id.menuSave)
        // Once that mode is on, the same A press plus DPAD_UP must be recorded as "272".
        assertEquals("272", record(queryHistoryListByGameMd5(game.md5Code).first())["keys"])
    }

    @Test
    fun aKeyWhoseDeviceIsGoneIsLeftToTheSystem() {
        val activity = play(GameRun.shelf("contra.nes", "FC模拟器核心.so", "FCEUmm")).get()
        // Device 9 is no longer known, as when a pad disconnects while its key is on the way.
        val key = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 9, 0, 0, InputDevice.SOURCE_GAMEPAD)
        assertFalse(activity.dispatchKeyEvent(key))
    }

    @Test
    fun theNesSkinPadShowsTheDiagonalItIsPushedTo() {
        // The FCEUmm_Skin skin type is stored before launch so that the NES pad starts with it.
        insertOrReplaceSkinType(GameSkinType().apply { skinType = "FCEUmm_Skin" })
        val activity = play(GameRun.shelf("contra.nes", "FC模拟器核心.so", "FCEUmm")).get()
        val pad = activity.findViewById<View>(R.id.controlDirection)
        // A third of the pad's width is the offset used on each axis for a diagonal push.
        val off = pad.width / 3f
        // The pressed image while the pad is pushed by (dx, dy), as Robolectric describes it: its
        // bitmaps draw nothing but tell their source and the matrix they were made with.
        fun shown(dx: Float, dy: Float): String {
            // point() gives the horizontal offset and dy is added to y by hand; down is positive
            // in view coordinates.
            val at = point(pad, dx).apply { y += dy }
            touch(activity, MotionEvent.ACTION_DOWN, at)
            // The background is read while the finger is still down, before ACTION_UP, because it
            // is meant to show the pressed image.
            val shown = (pad.background as BitmapDrawable).bitmap
            touch(activity, MotionEvent.ACTION_UP, at)
            return shadowOf(shown).description
        }
        // The lower-right diagonal turned a quarter clockwise points lower-left, a quarter back
        // upper-right.
        assertTrue(shown(-off, off).let { it.contains("direction_right_bottom") && it.contains("rotate=90.0") })
        assertTrue(shown(off, -off).let { it.contains("direction_right_bottom") && it.contains("rotate=-90.0") })
    }

    @Test
    fun aMissingCoreFailsTheStartAndConfirmExits() {
        val game = GameRun.shelf("zelda.gba", "GBA模拟核心.so", "mGBA")
        // The core file is deleted before launch, so the start has no core to load.
        File(game.corePath).delete()
        Thread.sleep(800)
        // A plain Activity stands in as the launcher; the intent launch() starts from it is opened
        // through GameRun.open.
        val shelf = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        GameActivity.launch(shelf, game)
        val activity = GameRun.open(shadowOf(shelf).nextStartedActivity).get()
        // Confirming the StatusDialog that reports the failed start must finish the game activity.
        settle { StatusDialog.getInstance().isAdded }
        StatusDialog.getInstance().dialog.findViewById<View>(R.id.tvSure).performClick()
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
