/*
 * Tests the room screen from the host's side. createRoom goes from the online screen through the
 * game list to a new room. Simulated guests from LanRun then send join, synchronized, download and
 * cancel to the host at 127.0.0.1. The checks read the QR code the room draws, its player list,
 * the files a guest receives, the messages guests get back and the GameActivity start. Start
 * becomes clickable only once the guest is ready, through synchronized or through receiving the
 * core.
 */
package com.garberix.emu.room.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garberix.emu.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics keeps the QR bitmap's real pixels, so ZXing can read them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameRanksActivityTest {

    @get:Rule val lan = LanRun()
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The adapter's item count includes the host's own card, so it is one before any guest joins.
     */
    private fun players(room: GameRanksActivity) = room.findViewById<RecyclerView>(R.id.ryList).adapter!!.itemCount

    private fun qrText(image: ImageView): String {
        val bitmap: Bitmap = (image.drawable as BitmapDrawable).bitmap
        // Copies the pixels into an ARGB array for RGBLuminanceSource; HybridBinarizer and
        // QRCodeReader then decode the text and throw if no code is found.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /** Creates a room from the online screen with the first game listed. */
    private fun createRoom(): GameRanksActivity {
        val online = lan.open(GameOnlineActivity::class.java)
        online.findViewById<View>(R.id.viewCreate).performClick()
        val select = lan.next(online)
        // Idles so the game list lays out its first card before it is clicked.
        lan.idle(100)
        select.findViewById<RecyclerView>(R.id.gameList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return (lan.next(select) as GameRanksActivity).also { lan.idle(100) }
    }

    /** Create a room off Wi-Fi, show its hotspot as a QR code, let a guest in and start. */
    @Test
    fun hostCreatesARoomAGuestJoinsAndStartLaunchesTheGameAsNetplayHost() {
        val game = lan.localGame("mario.nes", "FC模拟器核心.so", "FCEUmm")
        val guest = lan.peer("Guest phone", tmp.newFolder())
        val room = createRoom()
        // The hotspot starts after the room exists, and the QR code must then carry its name and
        // password.
        lan.hotspotStarted("AndroidShare_7788", "hotspot-pass")
        lan.idle(100)

        val qr = JSONObject(qrText(room.findViewById(R.id.ivCode)))
        assertEquals("AndroidShare_7788", qr.getString("name"))
        assertEquals("hotspot-pass", qr.getString("pass"))
        assertEquals("127.0.0.1", qr.getString("deviceIp"))
        assertEquals(game.md5Code, qr.getString("gameMd5"))
        assertEquals("AndroidShare_7788", room.findViewById<TextView>(R.id.tvHostName).text.toString())
        assertEquals(1, players(room))

        // A guest searching that address finds exactly one room, and it names the same game.
        assertEquals(game.md5Code, JSONObject(guest.search("127.0.0.1").single().room).getString("gameMd5"))
        guest.send("127.0.0.1", "join", -1, 0)
        assertTrue(lan.until { players(room) == 2 })
        // After join, synchronized marks the guest ready, which makes Start clickable.
        guest.send("127.0.0.1", "synchronized", -1, 0)
        val start = room.findViewById<View>(R.id.viewStart)
        assertTrue(lan.until { start.isClickable })
        start.performClick()

        val launch = shadowOf(room).nextStartedActivity
        assertEquals("com.garberix.emu.game.ui.activity.GameActivity", launch.component!!.className)
        // Started as host with its own address; the guest also receives start, and the room
        // closes.
        assertTrue(launch.getBooleanExtra("is_host", false))
        assertEquals("127.0.0.1", launch.getStringExtra("host_ip"))
        assertNotNull(lan.received(guest, "start"))
        assertTrue(lan.until { room.isFinishing })
    }

    /** A guest lacking the game gets it from the offset it asks for, then the core; that enables Start. */
    @Test
    fun hostSendsGameFromTheAskedOffsetThenTheCore() {
        val game = lan.localGame("sonic.md", "MD游戏核心.so", "PicoDrive")
        val folder = tmp.newFolder()
        // The guest already holds the first 50,000 bytes of the game and asks from that offset
        // with type 0.
        File(folder, "sonic.md").writeBytes(File(game.gamePath).readBytes().copyOf(50_000))
        val guest = lan.peer("Guest phone", folder)
        val room = createRoom()
        guest.send("127.0.0.1", "join", -1, 0)
        assertTrue(lan.until { players(room) == 2 })

        guest.send("127.0.0.1", "download", 0, 50_000)
        assertTrue(lan.until { guest.files().size == 1 })
        // The guest's file equals the host's in full, so the rest was appended to the bytes it
        // had.
        assertArrayEquals(File(game.gamePath).readBytes(), guest.files()[0].readBytes())
        val start = room.findViewById<View>(R.id.viewStart)
        // The game alone does not enable Start. The core request, type 1, does, and the core
        // file's first line is checked.
        assertFalse(start.isClickable)
        guest.send("127.0.0.1", "download", 1, 0)
        assertTrue(lan.until { start.isClickable })
        assertEquals("PicoDrive", guest.files()[1].readLines()[0])
    }

    /** A guest that leaves takes its card with it; the host's back dismisses the guests still in. */
    @Test
    fun leavingGuestStaysGoneAndBackDismissesTheOthers() {
        lan.localGame("mario.nes", "FC模拟器核心.so", "FCEUmm")
        val leaving = lan.peer("Guest one", tmp.newFolder())
        val staying = lan.peer("Guest two", tmp.newFolder(), "127.0.0.3")
        val room = createRoom()
        leaving.send("127.0.0.1", "join", -1, 0)
        staying.send("127.0.0.1", "join", -1, 0)
        assertTrue(lan.until { players(room) == 3 })
        // A cancel removes that guest's card, dropping three players to two.
        leaving.send("127.0.0.1", "cancel", -1, 0)
        assertTrue(lan.until { players(room) == 2 })
        // A second join from a guest already in the room must not add another card.
        staying.send("127.0.0.1", "join", -1, 0)
        lan.idle(300)
        assertEquals(2, players(room))

        room.onBackPressed()
        assertNotNull(lan.received(staying, "dismiss"))
        // Back sends dismiss only to the guest still in the room; the one who left gets nothing
        // within 500 ms.
        assertNull(leaving.await("dismiss", 500))
    }
}
