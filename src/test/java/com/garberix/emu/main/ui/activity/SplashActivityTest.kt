/*
 * Checks how the splash screen starts. It asks for four permissions; once they are granted, it
 * creates the storage folders and the private cores folder, starts HomeActivity and finishes. Each
 * later launch in the same process starts home exactly once more.
 */
package com.garberix.emu.main.ui.activity

import android.content.pm.PackageManager
import com.garberix.emu.main.ui.activity.HomeRun.allow
import com.garberix.emu.main.ui.activity.HomeRun.app
import com.garberix.emu.main.ui.activity.HomeRun.phone
import com.garberix.emu.main.ui.activity.HomeRun.sdcard
import com.garberix.emu.main.ui.activity.HomeRun.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val launch get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Drains the started-activity queue until it yields null, so each call counts only the
     * HomeActivity starts since the last call.
     */
    private fun homesOpened() = generateSequence { shadowOf(app).nextStartedActivity }
            .count { it.component?.className == HomeActivity::class.java.name }

    @Test
    fun launchAsksThePermissionsMakesTheGameFoldersAndOpensHome() {
        // Storage is mounted but no permission is granted, so the splash must request them.
        phone()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"),
                request.requestedPermissions.toList())

        allow()
        // Grants first, then delivers four granted results under the request's own code.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(4) { PackageManager.PERMISSION_GRANTED })

        assertEquals(1, homesOpened())
        assertTrue(splash.isFinishing)
        for (folder in listOf("RetroArch/games", "RetroArch/basic/system", "RetroArch/saves", "tencent/QQfile_recv", "BaiduNetdisk"))
            assertTrue(folder, File(sdcard, folder).isDirectory)
        assertTrue(File(app.filesDir, "cores").isDirectory)
    }

    @Test
    fun aLaterLaunchInTheSameProcessOpensOneHomeScreen() {
        phone()
        allow()
        repeat(2) {
            // the permissions are held, so the splash goes on at once; a phone then destroys it
            Robolectric.buildActivity(SplashActivity::class.java, launch).setup().pause().stop().destroy()
            settle(0.3)
        }
        // Two launches must give exactly two home screens, not one for each earlier launch as
        // well.
        assertEquals(2, homesOpened())
    }
}
