package com.garberix.emu

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.garberix.base.common.BaseApplication
import com.garberix.emu.main.model.event.UpgradePropmtEvent
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class UpgradeTest {

    private val prompts = mutableListOf<Boolean>()
    private val subscriber = object {
        @Subscribe
        fun onPrompt(event: UpgradePropmtEvent) {
            prompts.add(event.isUpgradePropmt)
        }
    }

    @After
    fun tearDown() {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
        Beta.upgradeListener = null
        Beta.upgradeStateListener = null
    }

    @Test
    fun checkAnswersNoNewVersionThroughTheAppsListeners() {
        EventBus.getDefault().register(subscriber)
        val answers = mutableListOf<Pair<UpgradeInfo?, Boolean>>()
        Beta.upgradeStateListener = UpgradeStateHandler()
        Beta.upgradeListener = object : UpgradeListener {
            override fun onUpgrade(p0: Int, p1: UpgradeInfo?, p2: Boolean, p3: Boolean) {
                answers.add(p1 to p2)
            }
        }

        Beta.checkUpgrade()
        assertTrue(answers.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Pair<UpgradeInfo?, Boolean>>(null to true), answers)
        // UpgradeStateHandler turns "no version" into hiding the upgrade dot.
        assertEquals(listOf(false), prompts)
    }

    @Test
    fun upgradeScreenShowsTheInfoAndItsButtonsDriveTheDownload() {
        val app = RuntimeEnvironment.getApplication()
        val info = UpgradeInfo().apply {
            title = "2.0"
            newFeature = "Faster saves"
        }
        Beta.cancelDownload()

        UpgradeActivity.launch(app, info)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val first = Robolectric.buildActivity(UpgradeActivity::class.java, intent).setup().get()
        assertEquals("2.0", first.findViewById<TextView>(R.id.tv_upgrade_title).text.toString())
        assertEquals("Faster saves", first.findViewById<TextView>(R.id.tv_upgrade_mess).text.toString())
        val update = first.findViewById<Button>(R.id.tv_upgrade_update)

        // Start: the download runs, the button offers pause, and the screen closes.
        update.performClick()
        assertEquals("暂停", update.text.toString())
        assertTrue(first.isFinishing)

        // Opened again: update now pauses, and the screen stays.
        val second = Robolectric.buildActivity(UpgradeActivity::class.java, intent).setup().get()
        val update2 = second.findViewById<Button>(R.id.tv_upgrade_update)
        update2.performClick()
        assertEquals("继续下载", update2.text.toString())
        assertFalse(second.isFinishing)

        // Cancel drops the download and closes the screen.
        second.findViewById<Button>(R.id.tv_upgrade_cancel).performClick()
        assertEquals("开始下载", update2.text.toString())
        assertTrue(second.isFinishing)
    }
}
