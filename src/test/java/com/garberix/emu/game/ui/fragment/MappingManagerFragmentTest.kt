/*
 * Drives the mapping manager from a running PSP game's floating menu. It checks the pad-mode and
 * layout lists, and that a pad mode with no connected pad leaves the manager open. It also checks
 * that choosing a layout swaps the pad fragment, that the close icon removes the manager, and that
 * a layout's tag starts the settings screen with that layout's mapping. GameRun supplies the game,
 * the menu taps and the looper settling, and its end tears the engine down after each test.
 */
package com.garberix.emu.game.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.emu.game.GameRun
import com.garberix.emu.game.GameRun.menu
import com.garberix.emu.game.GameRun.settle
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.tools.getObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MappingManagerFragmentTest {

    @After
    fun endProcess() = GameRun.end()

    /**
     * Keys each row by its name text, and only rows the RecyclerView holds as children are
     * included; if two rows share a name, the later one wins.
     */
    private fun entries(game: GameActivity, list: Int): Map<String, View> {
        val view = game.findViewById<RecyclerView>(list)
        return (0 until view.childCount).map { view.getChildAt(it) }
                .associateBy { it.findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun listsLayoutsAndPadModesSwitchesThePadAndOpensTheEditor() {
        val game = GameRun.play(GameRun.shelf("tekken.iso", "PSP游戏核心.so", "PPSSPP")).get()
        menu(game, R.id.menuMapping)
        assertTrue(game.supportFragmentManager.fragments.any { it is MappingManagerFragment })
        // No pad of the app's own: no double mode.
        assertEquals(listOf("默认手柄", "单手柄"), entries(game, R.id.handleList).keys.toList())
        assertEquals(listOf("PSP", "街机", "GBA"), entries(game, R.id.keyList).keys.take(3))

        // A pad mode needs its pad: without one the manager stays.
        entries(game, R.id.handleList).getValue("默认手柄").findViewById<View>(R.id.viewTop).run { performClick(); performClick() }
        // settle { true } runs the looper for one 100 ms step, so a fragment transaction posted by
        // the clicks would have landed before the check.
        settle { true }
        assertTrue(game.supportFragmentManager.fragments.any { it is MappingManagerFragment })

        // Tapping a layout twice switches the pad.
        entries(game, R.id.keyList).getValue("GBA").findViewById<View>(R.id.viewTop).run { performClick(); performClick() }
        settle { GameRun.pad(game) is KeyGbaFragment }
        assertTrue(GameRun.pad(game) is KeyGbaFragment)

        // The close icon closes the manager as a tap outside the panel does.
        menu(game, R.id.menuMapping)
        game.findViewById<View>(R.id.ivClose).performClick()
        settle { game.supportFragmentManager.fragments.none { it is MappingManagerFragment } }
        assertTrue(game.supportFragmentManager.fragments.none { it is MappingManagerFragment })

        // Its tag opens the layout editor with the layout's mapping.
        menu(game, R.id.menuMapping)
        entries(game, R.id.keyList).getValue("GBA").findViewById<View>(R.id.ivTag).performClick()
        val editor = shadowOf(game).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, editor.component!!.className)
        // The editor gets the page through pass_page and the layout's mapping as JSON in
        // pass_json; for the GBA entry its coreType is mGBA.
        assertEquals(4, editor.getIntExtra("pass_page", 0))
        assertEquals("mGBA", getObject<Mapping>(editor.getStringExtra("pass_json"), Mapping::class.java)!!.coreType)
    }
}
