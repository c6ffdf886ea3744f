/*
 * Tests the save-state history screen against real rows and files. gameWithStates writes numbered
 * state files, PNG shots and History rows, and open starts HistoryActivity through its own start
 * call. pages forces a measure and layout so the pager's RecyclerView pages exist to read. The
 * first test covers paging, edit-mode deletion of rows and files, and a tap that launches the game
 * screen with the chosen state. The second covers rename, which turns off with two states checked
 * and back on with one.
 */
package com.garberix.emu.history.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.emu.cache.queryHistoryListByGameMd5
import com.garberix.emu.cache.saveGame
import com.garberix.emu.cache.saveHistory
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.history.handler.getTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    /**
     * Created when the test class is built, so the folder exists before any slot is written.
     */
    private val states = File(Environment.getExternalStorageDirectory(), "RetroArch/saves/states").apply { mkdirs() }

    /** A game with its save states in slots 1..count, written as the game screen saves them. */
    private fun gameWithStates(count: Int): Game {
        val rom = File(Environment.getExternalStorageDirectory(), "RetroArch/games/Zelda.gba").apply { parentFile.mkdirs(); writeText("rom") }
        val game = saveGame(rom.name, rom.path, "zelda")
        for (slot in 1..count) {
            val state = File(states, "Zelda.state$slot").apply { writeText("state $slot") }
            val shot = File(states, "Zelda.state$slot.png")
            shot.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            saveHistory(slot, state.path, shot.path, game)
            Thread.sleep(2) // one save after the other, as a player makes them
        }
        return game
    }

    private var opened: ActivityController<HistoryActivity>? = null

    private fun open(game: Game): HistoryActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        HistoryActivity.start(caller, game)
        // The intent that HistoryActivity.start sent from caller is replayed into a real
        // controller. The controller is kept so close can destroy it.
        return Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(caller).nextStartedActivity).also { opened = it }.setup().get()
    }

    /** A screen left open would still take the next test's events from the bus. */
    @After
    fun close() {
        opened?.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun HistoryActivity.pages(): List<RecyclerView> {
        window.decorView.run {
            // The decor view is measured and laid out at its current size so the pager builds its
            // page views before they are read.
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(0, 0, width, height)
        }
        val pager = findViewById<ViewPager>(R.id.historyPager)
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }
    }

    /**
     * Reads the first page only; a position that page holds no laid-out holder for fails on the
     * !!.
     */
    private fun HistoryActivity.cell(position: Int) = pages()[0].findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun pagesTheStatesDeletesCheckedOnesAndLoadsATappedOne() {
        val game = gameWithStates(10)
        val screen = open(game)
        val saved = queryHistoryListByGameMd5("zelda")

        // Newest first, eight to a page, with each state's name, time and shot
        assertEquals(listOf(8, 2), screen.pages().map { it.adapter!!.itemCount })
        assertEquals(saved[0].name, screen.cell(0).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(getTime(saved[0].createTime), screen.cell(0).findViewById<TextView>(R.id.tvTime).text.toString())
        var wait = 0
        // The cover image may arrive later, so this polls up to 50 times, 20 ms apart with a
        // looper pass each, before asserting a drawable.
        while (screen.cell(0).findViewById<ImageView>(R.id.ivCover).drawable == null && wait++ < 50) { Thread.sleep(20); idle() }
        assertNotNull(screen.cell(0).findViewById<ImageView>(R.id.ivCover).drawable)

        // Edit mode: the two newest are checked and deleted, rows and files
        screen.findViewById<View>(R.id.ivExpand).performClick()
        screen.cell(0).performClick()
        screen.cell(1).performClick()
        screen.findViewById<View>(R.id.ivDelete).performClick()
        idle()
        // saved is newest first, so dropping two leaves exactly the unchecked states in the same
        // order.
        assertEquals(saved.drop(2).map { it.id }, queryHistoryListByGameMd5("zelda").map { it.id })
        assertTrue(saved.take(2).none { File(it.file).exists() || File(it.cover).exists() })
        assertTrue(File(saved[2].file).exists())
        // The eight remaining rows fit on one page, so the second page is gone.
        assertEquals(listOf(8), screen.pages().map { it.adapter!!.itemCount })

        // Out of edit mode a tap loads that state into the game screen
        Thread.sleep(800) // the game screen drops a launch within 800 ms of the last one
        // With the two newest deleted, position 0 now holds saved[2].
        screen.cell(0).performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(GameActivity::class.java.name, play.component!!.className)
        assertEquals(saved[2].file, play.getStringExtra("game_history_path"))
        // The slot number travels as game_history_index, and the -1 default would show the extra
        // was absent.
        assertEquals(saved[2].reference, play.getIntExtra("game_history_index", -1))
    }

    @Test
    fun renamesTheOneCheckedState() {
        val screen = open(gameWithStates(3))
        val rename = screen.findViewById<View>(R.id.ivRename)
        screen.findViewById<View>(R.id.ivExpand).performClick()
        screen.cell(0).performClick()
        screen.cell(2).performClick()
        idle()
        assertFalse(rename.isClickable) // two checked: rename is off

        // A second tap on cell 2 unchecks it, leaving cell 0, the newest, as the only checked
        // state.
        screen.cell(2).performClick()
        idle()
        assertTrue(rename.isClickable)
        rename.performClick()
        idle()
        // The rename dialog is a fragment placed in fragment_content. Its text starts as the
        // checked state's current name.
        val edit = screen.supportFragmentManager.findFragmentById(R.id.fragment_content)!!.view!!
        assertEquals(queryHistoryListByGameMd5("zelda")[0].name, edit.findViewById<EditText>(R.id.etText).text.toString())
        edit.findViewById<EditText>(R.id.etText).setText("Boss fight")
        edit.findViewById<View>(R.id.tvCommit).performClick()
        idle()

        // Only the renamed row changes, and the others keep the names they were saved with, newest
        // first.
        assertEquals(listOf("Boss fight", "Zelda.gba存档2", "Zelda.gba存档1"), queryHistoryListByGameMd5("zelda").map { it.name })
        assertEquals("Boss fight", screen.cell(0).findViewById<TextView>(R.id.tvName).text.toString())
    }
}
