/*
 * Tests GameMarketActivity end to end against a local HTTP server that serves a temp folder. Each
 * test writes the files the market will fetch, opens the market from HomeActivity's toolbar menu,
 * and clicks tabs, rows and dialog buttons. Downloads run on okdownload's threads, so checks poll
 * through waitUntil, which idles the main looper between tries for up to 30 s. Results are read
 * from the cache tables for games and cores, from toasts and button texts, and from the bytes on
 * disk. setUp resets okdownload and points both download bases at the server; tearDown cancels
 * tasks, destroys activities newest first and stops the server.
 */
package com.garberix.emu.room.ui.activity

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.cache.deleteGameByPathAndName
import com.garberix.emu.cache.getGameByName
import com.garberix.emu.cache.getGameFolder
import com.garberix.emu.cache.getGameMarketListForName
import com.garberix.emu.cache.hasShowCoreDownloadTip
import com.garberix.emu.cache.queryCoreList
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.setShowCoreDownloadTip
import com.garberix.emu.cache.setShowDownloadTip
import com.garberix.emu.cache.setShowTip
import com.garberix.emu.download.CoreFileDownloadManager
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.main.ui.activity.HomeActivity
import com.liulishuo.okdownload.DownloadMonitor
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Collections

/**
 * The game market against the stand-in file server: the shelf (HomeActivity) opens the market from
 * its menu, as a user does, and stays behind it to take the downloaded games and the network
 * broadcasts.
 */
@RunWith(RobolectricTestRunner::class)
class GameMarketActivityTest {
    /**
     * Used for permissions, system services and network broadcasts, so the activities and the test
     * share one application.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every file serve() writes goes here, and the server hands it out by its relative path.
     */
    private val folder: File = Files.createTempDirectory("standin").toFile()
    /**
     * Port 0 is passed; setUp reads the real port back from server.port() to build the URLs.
     */
    private val server = StandInServer.start(folder, 0)
    /**
     * Each controller built is added here, so tearDown can pause, stop and destroy it.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Set only by openMarket, so every helper that reads market must run after it.
     */
    private lateinit var market: GameMarketActivity

    @Before
    fun setUp() {
        // As on a phone: the storage has room, and okdownload's provider hands it the app before the
        // first screen (one OkDownload and one core download status per app run).
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        // The private static singleton is cleared by reflection before the provider is set up, so
        // the provider builds a fresh OkDownload for this test; in the other order it would keep
        // the previous test's instance.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The core download manager is one instance per process, so its status map is emptied to
        // keep one test's core states out of the next.
        CoreFileDownloadManager.instance.getDownloadStatusMap().clear()
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        System.setProperty("emu.cdn", "http://127.0.0.1:${server.port()}/")
        System.setProperty("emu.downloads", "http://127.0.0.1:${server.port()}/")
        // past the first run's disclaimer and download instructions
        setShowTip(false)
        setShowDownloadTip(false)
    }

    @After
    fun tearDown() {
        // Cancels every queued and running okdownload task before the activities they report to
        // are destroyed.
        OkDownload.with().downloadDispatcher().cancelAll()
        // Reversed so the market, opened last, is torn down before HomeActivity.
        opened.reversed().forEach { it.pause().stop().destroy() }
        server.stop()
        System.clearProperty("emu.cdn")
        System.clearProperty("emu.downloads")
    }

    private fun openMarket() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { opened += it }.get()
        // Acts like tapping the market menu item; HomeActivity starts the market, and
        // nextStartedActivity hands that intent to the market's controller.
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_market, 0)
        val intent: Intent = shadowOf(home).nextStartedActivity
        market = Robolectric.buildActivity(GameMarketActivity::class.java, intent).setup().also { opened += it }.get()
        // Lets work posted during setup run before the first row lookup.
        idle()
    }

    /**
     * Advances the paused main looper by 100 ms and runs everything that falls due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** okdownload and the file tasks run on their own threads: idles the main looper until done. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // The deadline is 30 s of real time; each failed check idles the looper 100 ms and sleeps
        // 20 ms, and the assertion message carries the what text.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Only children the RecyclerView has laid out are seen, not the whole adapter, and rows that
     * are not VISIBLE are dropped.
     */
    private fun rows(): List<View> = market.findViewById<RecyclerView>(R.id.rv_game_market_gameList)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .filter { it.visibility == View.VISIBLE }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_item_game_market_game_name).text.toString()

    /**
     * If no row has the name, the error lists the names that are shown, so a failure tells what
     * was on screen.
     */
    private fun button(game: String) = (rows().firstOrNull { name(it) == game } ?: error("${rows().map { name(it) }}")).findViewById<TextView>(R.id.tv_item_game_market_install_button)

    /** Every text the view shows, in order. */
    private fun TextView.texts() = mutableListOf<String>().also { seen ->
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { seen += s.toString() }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The bytes cycle from 0 to 250; 300 bytes, for example, give 0..250 then 0..48, so a shifted
     * or cut copy fails the byte comparison.
     */
    private fun serve(path: String, size: Int) = File(folder, path).apply {
        parentFile.mkdirs()
        writeBytes(ByteArray(size) { (it % 251).toByte() })
    }

    private fun setNetwork(connected: Boolean) {
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        // DetailedState is looked up by the State's name (CONNECTED or DISCONNECTED, present in
        // both enums) for a Wi-Fi network with subtype 0 that is marked available.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
        // Both the active network and a CONNECTIVITY_ACTION broadcast are set, so code that asks
        // ConnectivityManager and code that listens for the broadcast see the same state.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info))
        idle()
    }

    /**
     * Returns the first attached DialogFragment whose dialog is showing, or null if there is none.
     */
    private fun shownDialog() = market.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.dialog?.isShowing == true }

    @Test
    fun installsAGameOntoTheShelfAndStartsItWithItsCore() {
        // With the core-download tip off, the install click starts the download instead of raising
        // the core prompt.
        setShowCoreDownloadTip(false)
        // The core file holds its library name on one line and is stored in the core table before
        // the market opens.
        val core = File(coreFolder, "街机游戏核心.so").apply { parentFile.mkdirs(); writeText("FB Alpha 2012\n") }
        saveCore(core.name, core.path, "stand-in core")
        val served = serve("kof98.zip", 70_000)
        openMarket()

        // the tabs list the catalogue by type
        market.findViewById<View>(R.id.tb_game_market_psp).performClick()
        idle()
        // After the PSP tab is clicked, every visible row must carry the "PSP" tag and the
        // expected first name.
        assertTrue(rows().isNotEmpty() && rows().all { it.tag == "PSP" })
        assertEquals("战神Ω斯巴达幽灵", name(rows().first()))
        market.findViewById<View>(R.id.tb_game_market_arcade).performClick()
        idle()
        assertTrue(rows().all { it.tag == "街机" })

        val button = button("拳皇98")
        // The recorder goes on before the click, so the progress texts shown during the download
        // are captured.
        val texts = button.texts()
        button.performClick()
        waitUntil("the game on the shelf") { getGameByName("kof98.zip") != null }
        // At least one progress text ending in "%" must have been shown before the install
        // finished.
        assertTrue(texts.toString(), texts.any { it.endsWith("%") })
        assertEquals(market.getString(R.string.game_market_item_installed_start), button.text.toString())
        val game = getGameByName("kof98.zip")!!
        assertEquals(File(getGameFolder(), "kof98.zip").path, game.gamePath)
        // The game is placed in the game folder under its file name, with exactly the served
        // bytes.
        assertArrayEquals(served.readBytes(), File(game.gamePath).readBytes())

        // The stand-in core is not the one the market knows by md5, so start asks for a core
        // first; the user picks it on the shelf (the core list posts it), then start plays it.
        button.performClick()
        idle()
        assertEquals("请在游戏列表添加核心", ShadowToast.getTextOfLatestToast())
        // Posting the first stored core on the EventBus plays the part of the user picking it in
        // the core list.
        EventBus.getDefault().post(queryCoreList().first())
        idle()
        button.performClick()
        val started = shadowOf(market).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        // The GameActivity intent's game_json extra must carry the core path, so the game starts
        // with that core.
        assertTrue(started.getStringExtra("game_json")!!.contains(core.path))
    }

    @Test
    fun theCoreTabDownloadsTheCoresAndInstallsThem() {
        // Each core file holds its library name line; the four zip files are served with 300 bytes
        // each.
        mapOf("街机游戏核心.so" to "FB Alpha 2012", "FC模拟器核心.so" to "FCEUmm", "GBA模拟核心.so" to "mGBA",
                "MD游戏核心.so" to "PicoDrive", "PSP游戏核心.so" to "PPSSPP")
                .forEach { (file, library) -> File(folder, file).writeText("$library\n") }
        listOf("neogeo.zip", "PAUTH.zip", "pgm.zip", "PPSSPP.zip").forEach { serve(it, 300) }
        openMarket()

        // before the cores are there, install points to the core tab
        button("拳皇98").performClick()
        idle()
        shownDialog()!!.dialog!!.findViewById<View>(R.id.tv_core_downlaod_check_bt).performClick()
        idle()
        assertEquals(View.VISIBLE, market.findViewById<View>(R.id.ic_layout_core).visibility)
        market.findViewById<View>(R.id.tv_item_game_market_psp_install_button).performClick()
        // The PSP install button on the core tab must bring in all five cores, polled through the
        // core table.
        waitUntil("five cores installed") { queryCoreList().size == 5 }

        val names = listOf("街机游戏核心.so", "FC模拟器核心.so", "GBA模拟核心.so", "MD游戏核心.so", "PSP游戏核心.so")
        assertEquals(names.toSet(), queryCoreList().map { it.name }.toSet())
        // Each installed core must have the same contents as the file served under its name.
        queryCoreList().forEach { assertEquals(File(folder, it.name).readText(), File(coreFolder, it.name).readText()) }
        // After the cores are installed, the core-download tip flag must read false.
        assertFalse(hasShowCoreDownloadTip())
        assertEquals(market.getString(R.string.game_market_item_install_button_finished),
                market.findViewById<TextView>(R.id.tv_item_game_market_psp_install_button).text.toString())
        // Back on the recommended tab, the same install click must no longer raise any dialog.
        market.findViewById<View>(R.id.tb_game_market_recommended).performClick()
        idle()
        button("拳皇98").performClick()
        idle()
        assertNull(shownDialog())
    }

    @Test
    fun aCoreWhoseDownloadKeepsFailingOffersInstallAgain() {
        listOf("街机游戏核心.so", "FC模拟器核心.so", "GBA模拟核心.so", "MD游戏核心.so", "neogeo.zip", "PAUTH.zip", "pgm.zip", "PPSSPP.zip")
                .forEach { serve(it, 300) }
        // The PSP core is 420_000 bytes against 300 for the others, and the server is paced, so
        // its download can be seen part-way.
        serve("PSP游戏核心.so", 420_000)
        server.pace(80_000)
        openMarket()
        market.findViewById<View>(R.id.tb_game_market_core).performClick()
        idle()
        val button = market.findViewById<TextView>(R.id.tv_item_game_market_psp_install_button)
        button.performClick()
        waitUntil("part of the core") { button.text.endsWith("%") }

        // the server goes away mid-download: the fetch and its retries fail
        server.stop()
        // After the server stops mid-download, the button must return to the plain install text.
        waitUntil("install offered again") { button.text == market.getString(R.string.game_market_item_install_button) }
    }

    @Test
    fun theNetworkGatesInstallsAndItsLossPausesADownloadThatResumesOnItsReturn() {
        setShowCoreDownloadTip(false)
        val served = serve("FC/FC-暗黑破壞神 [南晶科技].nes", 200_000)
        server.pace(80_000)
        // okdownload's own threads report to these
        val resumedAt = Collections.synchronizedList(mutableListOf<Long>())
        val ended = Collections.synchronizedList(mutableListOf<EndCause?>())
        OkDownload.with().setMonitor(object : DownloadMonitor {
            override fun taskStart(task: DownloadTask?) {}
            override fun taskDownloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) { resumedAt += info.totalOffset }
            override fun taskDownloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause?) {}
            override fun taskEnd(task: DownloadTask?, cause: EndCause?, realCause: Exception?) { ended += cause }
        })
        openMarket()
        market.findViewById<View>(R.id.tb_game_market_fc).performClick()
        idle()
        val button = button("暗黑破壞神")
        val file = File(getGameFolder(), served.name)

        // Offline, the click must show the no-network toast and create no file.
        setNetwork(false)
        button.performClick()
        idle()
        assertEquals("当前暂无网络", ShadowToast.getTextOfLatestToast())
        assertFalse(file.exists())

        setNetwork(true)
        button.performClick()
        // A non-empty file means the download has started but, with the paced server, is not yet
        // complete.
        waitUntil("part of the game") { file.length() > 0 }
        setNetwork(false)
        // Right after the network drops, the button must show the linking text.
        assertEquals(market.getString(R.string.game_market_item_linking), button.text.toString())
        waitUntil("the download stopped") { EndCause.CANCELED in ended }
        // the last block in flight may still land: measure once the file has settled
        Thread.sleep(500)
        // The length is read twice, 500 ms apart with an idle in between, and must not grow while
        // the network is down.
        val part = file.length()
        Thread.sleep(500)
        idle()
        assertEquals(part, file.length())

        setNetwork(true)
        // No click follows: the network's return alone must finish the install.
        waitUntil("the game on the shelf") { getGameByName(served.name) != null }
        // resumed from where it stopped, not from the start
        assertEquals(1, resumedAt.size)
        assertTrue(resumedAt[0] in 1..part)
        assertArrayEquals(served.readBytes(), file.readBytes())
    }

    @Test
    fun aGameMissingFromTheShelfResetsItsRow() {
        setShowCoreDownloadTip(false)
        // a game file already in the game folder is taken as installed, without a download
        val file = File(getGameFolder(), "kof98.zip").apply { writeBytes(ByteArray(10) { 1 }) }
        openMarket()
        val button = button("拳皇98")
        button.performClick()
        waitUntil("the game on the shelf") { getGameByName("kof98.zip") != null }
        assertEquals("游戏文件已存在", ShadowToast.getTextOfLatestToast())
        assertEquals(market.getString(R.string.game_market_item_installed_start), button.text.toString())

        // the game leaves the shelf: start deletes its file and puts the row back to install
        getGameByName("kof98.zip")!!.let { deleteGameByPathAndName(it.name, it.gamePath) }
        button.performClick()
        idle()
        assertEquals("游戏列表中未找到该游戏，请重新下载", ShadowToast.getTextOfLatestToast())
        assertEquals(market.getString(R.string.game_market_item_install_button), button.text.toString())
        assertFalse(file.exists())
        // Exactly one market entry must remain for the name, with gameStatus 0.
        assertEquals(listOf(0), getGameMarketListForName("kof98.zip").map { it.gameStatus })
    }
}
