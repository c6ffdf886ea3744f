/*
 * Covers the file helpers on a temporary folder and a Robolectric activity. copyFile keeps an
 * existing target and fails for a missing source. moveFile creates the target folder and returns
 * the new absolute path. callCamera starts the capture intent with an output file and both URI
 * grants. getFileMD5 agrees with md5Decode of the same text.
 */
package com.garberix.base.manager

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import com.garberix.base.sdk.getFileMD5
import com.garberix.base.sdk.md5Decode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = com.garberix.base.common.BaseApplication::class)
class FileManagerTest {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun copiesWithoutOverwritingAndMovesIntoAFolder() {
        val game = temp.newFile("game.gba").apply { writeText("rom") }
        val copy = File(temp.root, "copy.gba")
        assertTrue(copyFile(game.path, copy.path))
        assertEquals("rom", copy.readText())

        game.writeText("changed")
        // Copying onto an existing target still returns true but keeps the old content, so the
        // copy does not overwrite.
        assertTrue(copyFile(game.path, copy.path))
        assertEquals("rom", copy.readText())
        // A missing source gives false.
        assertFalse(copyFile(File(temp.root, "none").path, File(temp.root, "x").path))

        // The folder does not exist yet, and moveFile creates it.
        val folder = File(temp.root, "games")
        // The file moved with its changed content and is gone from its old place.
        assertEquals(File(folder, "game.gba").absolutePath, moveFile(game, folder))
        assertFalse(game.exists())
        assertEquals("changed", File(folder, "game.gba").readText())
    }

    @Test
    fun cameraGetsAnEmptyFileToWriteWithBothGrants() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = ComponentName("camera", "Camera")
        // Robolectric's package manager has no camera by default. Adding an activity with an
        // IMAGE_CAPTURE filter in the DEFAULT category gives the capture intent somewhere to
        // resolve.
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera,
                IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        callCamera(activity, 12289)

        // No started activity gives null here, and the test fails on it.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val grants = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // Masking with both grant bits ignores any other flags the intent carries.
        assertEquals(grants, intent.flags and grants)
        // callCamera leaves the output file in photoFile and its URI in photoURI. The file already
        // exists when the camera is asked to write it.
        assertTrue(photoFile!!.isFile)
        assertEquals(photoURI, intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    fun hashesAFileLikeItsText() {
        val file = temp.newFile("a.txt").apply { writeText("hello") }
        assertEquals("5d41402abc4b2a76b9719d911017c592", getFileMD5(file))
        // The file hash equals the hash of the same text, so both hash the same bytes the same
        // way.
        assertEquals(getFileMD5(file), "hello".md5Decode())
    }
}
