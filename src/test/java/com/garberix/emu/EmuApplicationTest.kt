/*
 * Checks what EmuApplication.onCreate starts under Robolectric. These are the game database, the
 * launch time in the app's prefs, the analytics SDK's broadcast receivers and stored data, and
 * Bugly's upgrade listeners. It also checks whether an upgrade check runs, depending on the
 * user-agreement flag. Beta's listener fields are static, so each test clears them afterwards.
 */
package com.garberix.emu

import android.content.Context
import android.os.Looper
import com.garberix.emu.cache.queryGameList
import com.talmetec.xanalyticssdk.ConnectionReceiver
import com.talmetec.xanalyticssdk.EventActionReceiver
import com.talmetec.xanalyticssdk.ScreenOnOffReceiver
import com.talmetec.xanalyticssdk.XAnalyticsConfigure
import com.talmetec.xanalyticssdk.util.PrefUtils
import com.tencent.bugly.beta.Beta
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmuApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as EmuApplication
    /**
     * The prefs file is named from R.string.prefsname.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefsname), Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        Beta.upgradeListener = null
        Beta.upgradeStateListener = null
    }

    @Test
    fun startOpensDatabaseAndPrefsStartsAnalyticsThenChecksForUpgrade() {
        // A player who accepted the agreement on an earlier start. The analytics SDK keeps its first
        // instance for the life of the process, so the one an earlier test started is dropped.
        prefs.edit().putBoolean("show_user_agreement_tip", false).commit()
        // The private static instance field is set to null by reflection, so onCreate builds a new
        // configuration.
        XAnalyticsConfigure::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val before = System.currentTimeMillis()

        app.onCreate()

        assertTrue(queryGameList().isEmpty())
        // The launch time must fall between the moment before onCreate and now.
        assertTrue(prefs.getLong("app_launch_time", 0L) in before..System.currentTimeMillis())
        val receivers = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass }
        assertTrue(receivers.containsAll(listOf(ConnectionReceiver::class.java, ScreenOnOffReceiver::class.java, EventActionReceiver::class.java)))
        assertNotNull(PrefUtils.getPrefString(app, "data_change", null))
        assertTrue(Beta.upgradeStateListener is UpgradeStateHandler)

        // The check answers on the main thread: no newer version.
        shadowOf(Looper.getMainLooper()).idle()
        // The upgrade answer only shows after the main looper is idled.
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstStartLeavesTheUpgradeCheckUntilTheAgreementIsAccepted() {
        // Robolectric creates a new application for this test, and the agreement flag is never
        // written here. The automatic check must therefore be off, a listener must still be
        // installed, and idling must show no toast.
        assertFalse(Beta.autoCheckUpgrade)
        assertNotNull(Beta.upgradeListener)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }
}
