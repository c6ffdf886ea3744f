/*
 * Tests the room hall from a guest's side on a simulated LAN run by LanRun. Peers, a Wi-Fi network
 * and a host room are set up first. The online screen's join button then leads to the hall and on
 * to a GameRanksActivity for the chosen room. The checks cover the messages the host receives, the
 * game and core files and records left on the guest, and which activity starts at the end.
 * lan.until returns whether its condition came true, so each wait is also an assertion.
 */
package com.garberix.emu.room.ui.activity

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.base.sdk.getFileMD5
import com.garberix.emu.cache.getGameFolder
import com.garberix.emu.cache.getGmeByMd5
import com.garberix.transfer.tools.getFileMd5
import com.garberix.transfer.tools.getProperties
import com.garberix.transfer.tools.saveProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameHallActivityTest {

    /**
     * Both are JUnit rules, so the LAN and the temporary folders are set up before every test and
     * torn down after it.
     */
    @get:Rule val lan = LanRun()
    @get:Rule val tmp = TemporaryFolder()

    private fun rooms(hall: Activity) = hall.findViewById<RecyclerView>(R.id.ryList)

    /** Opens the hall from the online screen on Wi-Fi and joins the first room found. */
    private fun join(online: Activity): GameRanksActivity {
        online.findViewById<View>(R.id.viewJoin).performClick()
        val hall = lan.next(online)
        // Waits for the single room to appear, then idles briefly before clicking its card, which
        // opens the room screen.
        assertTrue(lan.until { rooms(hall).adapter!!.itemCount == 1 })
        lan.idle(100)
        rooms(hall).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return lan.next(hall) as GameRanksActivity
    }

    /** A guest lacking the game gets it, resuming a cut transfer, then the core; start joins the host. */
    @Test
    fun guestJoinsARoomGetsGameAndCoreResumingACutTransferAndStartsAsNetplayClient() {
        val folder = tmp.newFolder()
        // A 2,500,000-byte file with varying bytes, so a resume at the wrong offset would change
        // its hash.
        val rom = File(folder, "sonic.md").apply { writeBytes(ByteArray(2_500_000) { (it * 13 + it / 7).toByte() }) }
        val core = File(folder, "MD游戏核心.so").apply { writeText("PicoDrive\n") }
        val host = lan.peer("Host phone", folder).openRoom(rom, core)
        // The host breaks the transfer after 1,000,000 bytes, so the first try fails partway.
        host.cutAfter(1_000_000)
        lan.wifi("Home")
        val online = lan.open(GameOnlineActivity::class.java)

        val first = join(online)
        assertEquals("join", lan.received(host, "join")!!.name)
        // A first request starts at offset 0.
        assertEquals(0L, lan.received(host, "download")!!.timestamp)
        val progress = first.findViewById<TextView>(R.id.tvProgress)
        assertTrue(lan.until { progress.text.startsWith(first.getString(R.string.tip_transfer_error)) })
        // Leaving the room screen sends cancel to the host.
        first.onBackPressed()
        assertEquals("cancel", lan.received(host, "cancel")!!.name)

        val room = join(online)
        // The second join resumes from the 1,000,000 bytes already kept.
        assertEquals(1_000_000L, lan.received(host, "download")!!.timestamp)
        assertEquals(1, lan.received(host, "download")!!.type)
        val md5 = room.intent.getStringExtra("game_md5")
        // The record is looked up by the md5 named in the room's intent; a core path on it means
        // both files arrived.
        assertTrue(lan.until { getGmeByMd5(md5)?.corePath != null })
        val game = getGmeByMd5(md5)!!
        // The whole file matches the host's, so the two parts were joined at the right offset.
        assertEquals(getFileMd5(rom), getFileMd5(File(game.gamePath)))
        assertEquals("PicoDrive", File(game.corePath).readLines()[0])

        host.start()
        assertTrue(lan.until { room.isFinishing })
        val launch = shadowOf(room).nextStartedActivity
        assertEquals("com.garberix.emu.game.ui.activity.GameActivity", launch.component!!.className)
        // Started as a client: is_host is false and host_ip is the peer's address.
        assertFalse(launch.getBooleanExtra("is_host", true))
        assertEquals(LanRun.PEER, launch.getStringExtra("host_ip"))
    }

    /** A resumed file that does not match its md5 is dropped with its record; a dismissed room closes. */
    @Test
    fun mismatchedResumeIsDroppedAndDismissClosesTheRoom() {
        val folder = tmp.newFolder()
        // The game is 1,200,000 bytes. The local file holds 1,000,000 zero bytes and the resume
        // record claims that much is kept. The guest therefore asks only for the last 200,000, and
        // the joined file's hash cannot match.
        val rom = File(folder, "sonic.md").apply { writeBytes(ByteArray(1_200_000) { (it % 251).toByte() }) }
        val host = lan.peer("Host phone", folder).openRoom(rom, File(folder, "core.so").apply { writeText("PicoDrive") })
        val stale = File(getGameFolder(), "sonic.md").apply { writeBytes(ByteArray(1_000_000)) }
        saveProperties(getFileMD5(rom), 0, 1_000_000, "sonic.md", "0f")
        lan.wifi("Home")

        val room = join(lan.open(GameOnlineActivity::class.java))
        assertEquals(1_000_000L, lan.received(host, "download")!!.timestamp)
        val progress = room.findViewById<TextView>(R.id.tvProgress)
        assertTrue(lan.until { progress.text.startsWith(room.getString(R.string.tip_transfer_error)) })
        // On the mismatch, both the partial file and its resume record are removed.
        assertFalse(stale.exists())
        assertNull(getProperties(getFileMD5(rom), 0))

        // When the host dismisses the room, the screen closes and shows the dissolved toast.
        host.dismiss()
        assertTrue(lan.until { room.isFinishing })
        assertEquals(room.getString(R.string.tip_game_dissolved), ShadowToast.getTextOfLatestToast())
    }

    /** Devices answering without a room are no rooms: the hall ends its search empty. */
    @Test
    fun devicesWithoutARoomAreNotListed() {
        // A peer that has a folder but opens no room.
        lan.peer("Guest phone", tmp.newFolder())
        lan.wifi("Home")
        val online = lan.open(GameOnlineActivity::class.java)
        online.findViewById<View>(R.id.viewJoin).performClick()
        val hall = lan.next(online)
        // The empty view shows once the search ends with nothing found.
        assertTrue(lan.until { hall.findViewById<View>(R.id.viewEmpty).visibility == View.VISIBLE })
        assertEquals(0, rooms(hall).adapter!!.itemCount)
    }

    /** Refresh clears the list and searches again at once, not at the timer's next search. */
    @Test
    fun refreshListsTheRoomsAgainAtOnce() {
        val folder = tmp.newFolder()
        lan.peer("Host phone", folder).openRoom(File(folder, "sonic.md").apply { writeBytes(ByteArray(1000)) },
                File(folder, "core.so").apply { writeText("PicoDrive") })
        lan.wifi("Home")
        val online = lan.open(GameOnlineActivity::class.java)
        online.findViewById<View>(R.id.viewJoin).performClick()
        val hall = lan.next(online)
        assertTrue(lan.until { rooms(hall).adapter!!.itemCount == 1 })
        // the first search (three rounds of a second) ends
        lan.idle(3500)
        hall.findViewById<View>(R.id.tvRefresh).performClick()
        // Refresh empties the list at once, and the room comes back within the wait rather than at
        // the next timed search.
        assertEquals(0, rooms(hall).adapter!!.itemCount)
        assertTrue(lan.until { rooms(hall).adapter!!.itemCount == 1 })
    }
}
