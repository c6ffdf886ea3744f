/*
 * Checks the DBManager functions against Robolectric's database: the next save slot, listing games
 * by type with duplicate and null keys, and deleting a game together with its saves and the
 * last-open marker. The game and history helpers build rows that differ only in the fields each
 * test needs.
 */
package com.garberix.emu.cache

import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBManagerTest {

    /**
     * The third field is the ROM path built from the name, and the seventh is the name's first
     * letter.
     */
    private fun game(md5: String?, name: String, type: String) =
        Game(md5, name, null, "/RetroArch/games/$name", null, 0L, name.substring(0, 1), type, null, null)

    private fun history(id: String, gameMd5: String, slot: Int, time: Long) =
        History(id, "save", null, "/states/$id", slot, gameMd5, time)

    @Test
    fun nextSaveSlotFollowsTheNewestSaveOfThatGame() {
        // A game with no saves starts at slot 1.
        assertEquals(1, getIndex("g1"))

        insertHistory(history("h1", "g1", 5, 100L))
        insertHistory(history("h2", "g1", 3, 200L))
        insertHistory(history("h3", "g2", 8, 300L))

        // The newest save of g1 has slot 3, although an older one has 5; g2's saves do not count.
        assertEquals(4, getIndex("g1"))
    }

    @Test
    fun listsTheStoredGamesOfOneType() {
        insertGame(game("g1", "Zelda.gba", "GBA"))
        insertGame(game("g2", "Contra.nes", "FC"))
        insertGame(game("g3", "Metroid.gba", "GBA"))
        insertGame(game(null, "NoKey.gba", "GBA"))
        // Neither the null md5 row nor the second g1 row shows up, and g1 keeps the name of its
        // first insert.
        insertGame(game("g1", "Again.gba", "GBA"))

        val gba = queryGameListByType("GBA")
        assertEquals(setOf("g1", "g3"), gba.map { it.md5Code }.toSet())
        assertEquals("Zelda.gba", gba.first { it.md5Code == "g1" }.name)
        assertEquals(listOf("g2"), queryGameListByType("FC").map { it.md5Code })
    }

    @Test
    fun deletingTheLastOpenGameForgetsItAndItsSaves() {
        insertGame(game("g1", "Zelda.gba", "GBA"))
        insertGame(game("g2", "Contra.nes", "FC"))
        insertHistory(history("h1", "g1", 1, 100L))
        setLastOpenGame("g1")

        deleteGameById("g2")
        // Deleting another game leaves the last-open marker alone.
        assertEquals("g1", getLastOpenGame())

        deleteGameById("g1")
        assertNull(getLastOpenGame())
        assertTrue(queryHistoryListByGameMd5("g1").isEmpty())
        assertTrue(queryGameList().isEmpty())
    }
}
