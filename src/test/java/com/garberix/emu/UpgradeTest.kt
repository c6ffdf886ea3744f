/*
 * Exercises Bugly's Beta upgrade check and download against a local HTTP server that serves files
 * from a temporary folder. A properties file named by the emu.upgrade system property describes
 * version 2.0 and its package URL. The checks start UpgradeActivity screens, which are built and
 * clicked, and an EventBus subscriber records each prompt event. Tear-down cancels any download,
 * unregisters the subscriber, clears the property and stops the server, in that order.
 */
package com.garberix.emu

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.garberix.emu.main.model.event.UpgradePropmtEvent
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** The upgrade check and download through the Bugly stand-in, answered from the emu.upgrade setting. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy: the server starts on first use, on port 0 so a free port is chosen, and port() reads
     * it back. tearDown calls stop(), so a test that never used the server still starts one.
     */
    private val server by lazy { StandInServer.start(folder.root, 0) }
    /**
     * The fixed seed gives the same 200000 bytes every run; the downloaded file is compared with
     * them byte for byte.
     */
    private val apk = Random(7).nextBytes(200_000)
    private val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "emu-2.0.apk")

    private val prompts = mutableListOf<Boolean>()
    /**
     * Records each prompt event's flag in arrival order, e.g. [true] after a described version or
     * [false, false] after two empty checks.
     */
    private val subscriber = object {
        @Subscribe
        fun onPrompt(event: UpgradePropmtEvent) {
            prompts.add(event.isUpgradePropmt)
        }
    }

    @After
    fun tearDown() {
        Beta.cancelDownload()
        // Only some tests register the subscriber, so unregistering is guarded.
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
        System.clearProperty("emu.upgrade")
        server.stop()
    }

    /** The setting points at a described version 2.0 whose package is served as [name]. */
    private fun describe(name: String) {
        // The package is always written as emu-2.0.apk. name only changes the URL, so
        // describe("gone.apk") points at a file that was never written.
        File(folder.root, "emu-2.0.apk").writeBytes(apk)
        val description = File(folder.root, "upgrade.properties")
        // apkUrl uses the server's chosen port under /gameapp/.
        description.writeText("title=2.0\nnewFeature=更快的存档\napkUrl=http://127.0.0.1:${server.port()}/gameapp/$name\n")
        System.setProperty("emu.upgrade", description.path)
    }

    /** The drawer's version row: a check, answered with the upgrade screen when there is a version. */
    private fun checkAndOpen(): UpgradeActivity {
        Beta.checkUpgrade()
        Beta.checkAppUpgrade()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        // The upgrade screen is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // the second check of the row gets the first one's answer: one screen
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        return Robolectric.buildActivity(UpgradeActivity::class.java, intent).setup().get()
    }

    private fun UpgradeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls for up to 10 s of wall time, each round idling the looper 50 ms and sleeping 20 ms. It
     * returns quietly at the deadline and leaves failing to the next assertion.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun checkAnswersNoNewVersionWithoutAReadableDescription() {
        EventBus.getDefault().register(subscriber)
        val answers = mutableListOf<Pair<UpgradeInfo?, Boolean>>()
        Beta.upgradeStateListener = UpgradeStateHandler()
        Beta.upgradeListener = object : UpgradeListener {
            override fun onUpgrade(p0: Int, p1: UpgradeInfo?, p2: Boolean, p3: Boolean) {
                answers.add(p1 to p2)
            }
        }

        Beta.checkUpgrade()
        // The listener is not called until the main looper runs.
        assertTrue(answers.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The first check had no property at all; this one names a file that does not exist. Both
        // answer null info with the flag true.
        System.setProperty("emu.upgrade", File(folder.root, "missing.properties").path)
        Beta.checkUpgrade()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Pair<UpgradeInfo?, Boolean>>(null to true, null to true), answers)
        // UpgradeStateHandler turns "no version" into hiding the upgrade dot.
        assertEquals(listOf(false, false), prompts)
    }

    @Test
    fun aDescribedVersionOpensTheScreenAndThePackageArrivesAcrossAPause() {
        EventBus.getDefault().register(subscriber)
        describe("emu-2.0.apk")
        server.pace(200_000)
        Beta.cancelDownload()

        val first = checkAndOpen()
        assertEquals(listOf(true), prompts)
        assertEquals("2.0", first.text(R.id.tv_upgrade_title))
        assertEquals("更快的存档", first.text(R.id.tv_upgrade_mess))
        // Start: the download runs and the screen closes.
        first.findViewById<Button>(R.id.tv_upgrade_update).performClick()
        assertTrue(first.isFinishing)

        // Opened again while bytes arrive: update pauses, and the screen stays.
        val second = checkAndOpen()
        // toLongOrNull is null until the message is numeric, and ?: 0 turns that into 0, so this
        // waits for at least one byte to be counted.
        settle { second.text(R.id.tv_upgrade_mess).toLongOrNull() ?: 0 > 0 }
        val update = second.findViewById<Button>(R.id.tv_upgrade_update)
        update.performClick()
        assertEquals("继续下载", update.text.toString())
        assertFalse(second.isFinishing)
        // Resumed, the rest is fetched from where it stopped.
        update.performClick()
        assertTrue(second.isFinishing)

        val third = checkAndOpen()
        settle { third.text(R.id.tv_upgrade_update) == "安装" }
        assertEquals("安装", third.text(R.id.tv_upgrade_update))
        // When done, the message shows the full byte count, 200000.
        assertEquals("${apk.size}", third.text(R.id.tv_upgrade_mess))
        assertArrayEquals(apk, saved.readBytes())
    }

    @Test
    fun aMissingPackageFailsAndCancelDropsWhatWasSaved() {
        describe("gone.apk")
        Beta.cancelDownload()
        val first = checkAndOpen()
        val update = first.findViewById<Button>(R.id.tv_upgrade_update)
        update.performClick()
        // The missing package ends as "failed", and the button returns to its start label.
        settle { first.text(R.id.tv_upgrade_mess) == "failed" }
        assertEquals("failed", first.text(R.id.tv_upgrade_mess))
        assertEquals("开始下载", update.text.toString())

        describe("emu-2.0.apk")
        server.pace(100_000)
        val second = checkAndOpen()
        second.findViewById<Button>(R.id.tv_upgrade_update).performClick()
        val third = checkAndOpen()
        // The cancel comes while the file is only partly saved. After 200 ms and an idle, the
        // saved file is gone.
        settle { saved.length() > 0 }
        third.findViewById<Button>(R.id.tv_upgrade_cancel).performClick()
        assertTrue(third.isFinishing)
        assertEquals("开始下载", third.text(R.id.tv_upgrade_update))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(saved.exists())
    }
}
