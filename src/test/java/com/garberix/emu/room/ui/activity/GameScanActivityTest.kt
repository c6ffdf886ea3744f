/*
 * Drives the join-by-scan flow end to end. Each test reaches the scanner through the online
 * screen's join button, then feeds it a room's QR code, either from an album pick or from a
 * synthesized camera frame. The code holds the JSON of one room whose device address is
 * LanRun.PEER, where the host peer listens. A decoded code makes the app configure Wi-Fi for the
 * room's hotspot, and join then sends a command to that peer. Each step is followed by LanRun's
 * idle or until, because the app's work runs on the main looper and on network threads.
 */
package com.garberix.emu.room.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Environment
import android.view.SurfaceView
import android.view.View
import com.garberix.emu.R
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.room.ui.fragment.ConnectingFragment
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.scan.camera.CameraManager
import com.garberix.emu.widget.scan.encode.CodeCreator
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode gives real bitmap pixels and real PNG encoding and decoding, which the QR
 * round trips here depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameScanActivityTest {

    @get:Rule val lan = LanRun()
    @get:Rule val tmp = TemporaryFolder()

    // the room of the host at the peer's address, as its room screen puts it into the QR code
    private val room = QRBean().apply {
        gameName = "sonic.md"; gameMd5 = "5e1f"; name = "AndroidShare_7788"; pass = "hotspot-pass"
        deviceIp = LanRun.PEER; playerName = "Host phone"
    }

    /**
     * The 100 ms idle lets the click's permission grants and screen start be handled before
     * LanRun.next opens the started screen; the cast fails if that screen is not a
     * GameScanActivity.
     */
    private fun scanner(): GameScanActivity {
        val online = lan.open(GameOnlineActivity::class.java)
        online.findViewById<View>(R.id.viewJoin).performClick()
        lan.idle(100)
        return lan.next(online) as GameScanActivity
    }

    /**
     * Returns the SSID of the network the app last enabled on the shadow Wi-Fi manager, or null if
     * it enabled none; the SSID keeps the surrounding quotes, hence the quoted strings in the
     * assertions.
     */
    private fun configured(): String? {
        val wifi = shadowOf(lan.app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        return wifi.lastEnabledNetwork?.let { wifi.getWifiConfiguration(it.first)?.SSID }
    }

    /** A room's QR code picked from the album joins its hotspot, then its room. */
    @Test
    fun qrCodeFromTheAlbumJoinsTheHotspotAndTheRoom() {
        val host = lan.peer("Host phone", tmp.newFolder())
        val picture = File(Environment.getExternalStorageDirectory(), "DCIM/room.png").apply { parentFile!!.mkdirs() }
        picture.outputStream().use { CodeCreator.createQRCode(getJson(room), 400, 400, null)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val scan = scanner()

        scan.findViewById<View>(R.id.albumLayout).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answers the pick as if the user chose the PNG, handing its file URI back as the result.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        lan.idle(100)
        assertEquals("\"AndroidShare_7788\"", configured())
        val join = scan.findViewById<View>(R.id.viewJoin)
        assertFalse(join.isEnabled)

        lan.wifi("AndroidShare_7788")
        lan.idle(100)
        assertTrue(join.isEnabled)
        join.performClick()
        assertEquals("join", lan.received(host, "join")!!.name)
        val next = shadowOf(scan).nextStartedActivity
        assertEquals(GameRanksActivity::class.java.name, next.component!!.className)
        assertEquals(LanRun.PEER, next.getStringExtra("post_ip"))
        assertEquals("5e1f", next.getStringExtra("game_md5"))
    }

    /** A picture without a code is not read: the scanner stays. */
    @Test
    fun pictureWithoutACodeIsNotRead() {
        val picture = File(Environment.getExternalStorageDirectory(), "DCIM/plain.png").apply { parentFile!!.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val scan = scanner()
        scan.findViewById<View>(R.id.albumLayout).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        lan.idle(100)
        // This is the toast the scanner shows for a picture it cannot read; no fragment was added
        // and no network was configured.
        assertEquals("未识别", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.supportFragmentManager.fragments.isEmpty())
        assertNull(configured())
    }

    /** The camera path: a preview frame showing the code is read the same way. */
    @Test
    fun qrCodeInACameraFrameIsRead() {
        val scan = scanner()
        val holder = shadowOf(scan.findViewById<SurfaceView>(R.id.preview_view)).fakeSurfaceHolder
        // The callback list is copied first so the loop stays valid if a callback changes the
        // list; after this the presenter's camera manager holds the camera read below.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        lan.idle(100)
        // Reflection reaches the private presenter and its camera manager to get the camera, whose
        // preview callback the shadow can invoke.
        val manager = field(field(scan, "presenter")!!, "cameraManager") as CameraManager
        val camera = field(manager, "camera") as Camera
        shadowOf(camera).invokePreviewCallback(frame(camera.parameters.previewSize, manager.getFramingRectInPreview()!!))

        // Runs the app for up to 10 s until the connecting fragment appears, since the frame is
        // not handled at once.
        assertTrue(lan.until { scan.supportFragmentManager.fragments.any { it is ConnectingFragment } })
        assertTrue(shadowOf(camera).isReleased)
        assertEquals("\"AndroidShare_7788\"", configured())
        holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
    }

    /**
     * getDeclaredField searches only the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private fun field(owner: Any, name: String): Any? =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** A camera frame (landscape, as the camera gives it) showing the room's code inside the scan frame. */
    private fun frame(size: Camera.Size, rect: android.graphics.Rect): ByteArray {
        // Draws the code as luminance into a portrait buffer, size.height wide and size.width
        // tall, pre-filled with -1 (0xFF, white); toByte keeps the blue byte, 0 for black modules
        // and -1 for white ones.
        val code = CodeCreator.createQRCode(getJson(room), rect.width(), rect.height(), null)!!
        val width = size.height
        val upright = ByteArray(width * size.width) { -1 }
        for (y in 0 until rect.height()) for (x in 0 until rect.width()) {
            upright[(rect.top + y) * width + rect.left + x] = code.getPixel(x, y).toByte()
        }
        // The buffer has NV21 size, a Y plane plus half as many chroma bytes; only the Y plane is
        // written, and the chroma stays 0.
        val frame = ByteArray(size.width * size.height * 3 / 2)
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Turns the portrait image a quarter turn into the landscape frame; for a 640x480
            // preview, width is 480, so landscape pixel (0, 0) takes upright row 0, column 479,
            // and (639, 479) takes row 639, column 0.
            frame[x + y * size.width] = upright[x * width + width - 1 - y]
        }
        return frame
    }
}
