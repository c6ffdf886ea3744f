/*
 * Tests the analytics pipeline against a local StandInServer that serves event_config.json from a
 * temporary folder and keeps uploaded bodies under its uploads folder. setUp writes the config and
 * points the emu.analytics property at the server. The test runs in order: it fetches the config,
 * reports four events, checks which priority table each event landed in, decrypts one stored row,
 * then uploads the priority-30 table and compares what arrived with what was stored.
 */
package com.talmetec.xanalyticssdk

import com.garberix.base.common.BaseApplication
import com.garberix.emu.analytics.EventReporter
import com.talmetec.xanalyticssdk.database.PriorityDatabaseManager
import com.talmetec.xanalyticssdk.task.UpdateConfigRunnable
import com.talmetec.xanalyticssdk.task.UploadInfoRunnable
import com.talmetec.xanalyticssdk.util.AppUtils
import com.talmetec.xanalyticssdk.util.PrefUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class XEventAgentTest {

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // Event 1750001 has priority 30, 1750002 has 0 and 1750004 has 20. Event 1750000 is left
        // out on purpose. Version "7" is what the test expects under config_version.
        File(folder.root, "event_config.json").writeText("""{"version":"7","events":[
            {"event_id":1750001,"ignore":false,"priority":30},
            {"event_id":1750002,"ignore":false,"priority":0},
            {"event_id":1750004,"ignore":false,"priority":20}]}""")
        server = StandInServer.start(folder.root, 0)
        // tearDown clears this property so it does not leak into other tests in the same JVM.
        System.setProperty("emu.analytics", "http://127.0.0.1:${server.port()}/")
    }

    @After
    fun tearDown() {
        System.clearProperty("emu.analytics")
        server.stop()
    }

    @Test
    fun eventsGoToTheirConfiguredTableAndAnUploadSendsAndRemovesThem() {
        val app = RuntimeEnvironment.getApplication()
        // run() is called directly, so the config is stored before any event is reported; each
        // event's table depends on it.
        UpdateConfigRunnable(app, false).run()
        assertEquals("7", PrefUtils.getPrefString(app, "config_version", ""))

        EventReporter.instance.reportAddChat()                 // 1750001: priority 30
        EventReporter.instance.reportPadBinding("pad", "a.nes") // 1750004: priority 20
        EventReporter.instance.reportReplaceIcon()             // 1750002: priority 0
        EventReporter.instance.reportSettings(true, false)     // 1750000: not in the config

        val manager = PriorityDatabaseManager.getInstance(app)
        // Tables 0, 10, 20 and 30 should hold 1, 0, 1 and 1 rows: 1750002 goes to table 0, 1750004
        // to 20 and 1750001 to 30. The unconfigured 1750000 adds a row to none of these four
        // tables.
        assertEquals(listOf(1L, 0L, 1L, 1L), listOf(0, 10, 20, 30).map { manager.getRowCount("table_priority_$it") })
        val content = manager.database.rawQuery("select content from table_priority_30", null)
                .use { it.moveToFirst(); it.getString(0) }
        assertEquals("/home/add_chat", JSONObject(decrypt(content, AppUtils.buildSignKey(app))).getString("icon_url"))

        // The bytes are read before the upload, because the upload removes the rows they come
        // from.
        val payload = manager.loadEventBytes("table_priority_30")
        UploadInfoRunnable(app, 30).run()

        val uploads = File(folder.root, "uploads").listFiles()!!
        assertEquals(1, uploads.size)
        assertArrayEquals(payload, uploads[0].readBytes())
        assertEquals(0L, manager.getRowCount("table_priority_30"))
        assertEquals(1L, manager.getRowCount("table_priority_20"))
        // One event was sent from table 30, so this total is expected to be 1.
        assertEquals(1L, AppUtils.getPriorityThirtyTotal(app))
    }

    /** The SDK's content format: Base64 of a 16-byte IV and AES/CBC/PKCS5Padding ciphertext. */
    private fun decrypt(content: String, key: String): String {
        val bytes = Base64.getDecoder().decode(content)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // In Kotlin, toByteArray() uses UTF-8. AES accepts only 16-, 24- or 32-byte keys, so the
        // key from buildSignKey must encode to one of those lengths.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
