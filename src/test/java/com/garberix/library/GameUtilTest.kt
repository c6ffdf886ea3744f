/*
 * Checks that GameUtil.savePic turns a raw frame of 3-byte BGR pixels, stored bottom row first,
 * into an upright PNG read top-down.
 */
package com.garberix.library

import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameUtilTest {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun turnsABottomUpBgrFrameIntoAPng() {
        // Two rows of two pixels, bytes B, G, R, the bottom row first.
        val frame = byteArrayOf(
                0, 0, -1, 0, -1, 0,     // bottom: red, green
                -1, 0, 0, -1, -1, -1)   // top: blue, white
        val shot = File(temp.root, "shot.png")
        assertTrue(GameUtil.savePic(shot.path, frame, 2, 2))

        val png = BitmapFactory.decodeFile(shot.path)
        // OR with Color.BLACK sets alpha to 0xFF, so only the colour is compared; the top-left
        // pixel comes from the second stored row, whose first bytes -1, 0, 0 are B 255, G 0, R 0.
        assertEquals(Color.BLUE, png.getPixel(0, 0) or Color.BLACK)
        assertEquals(Color.WHITE, png.getPixel(1, 0) or Color.BLACK)
        assertEquals(Color.RED, png.getPixel(0, 1) or Color.BLACK)
        assertEquals(Color.GREEN, png.getPixel(1, 1) or Color.BLACK)
    }
}
