/*
 * Drives the home screen end to end under Robolectric. A test first sets up storage, permissions,
 * preferences, files or database rows, using phone and allow or returningUser. Only then does it
 * open the screen with home(). It acts on views through tap and click, which settle the main
 * looper afterwards, and awaits background work with settle and a condition. The checks read the
 * database, preferences, toasts and started activities. The screen opened last is kept in shown,
 * so close can destroy it after each test.
 */
package com.garberix.emu.main.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garberix.brower.tools.getScanGameFileList
import com.garberix.control.guide.core.GuideLayout
import com.garberix.emu.R
import com.garberix.emu.cache.getGmeByMd5
import com.garberix.emu.cache.iShock
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.queryCoreList
import com.garberix.emu.cache.queryGameList
import com.garberix.emu.cache.saveGame
import com.garberix.emu.cache.updataGame
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.http.HttpConfig
import com.garberix.emu.main.ui.activity.HomeRun.allow
import com.garberix.emu.main.ui.activity.HomeRun.app
import com.garberix.emu.main.ui.activity.HomeRun.card
import com.garberix.emu.main.ui.activity.HomeRun.click
import com.garberix.emu.main.ui.activity.HomeRun.dialog
import com.garberix.emu.main.ui.activity.HomeRun.phone
import com.garberix.emu.main.ui.activity.HomeRun.prefs
import com.garberix.emu.main.ui.activity.HomeRun.returningUser
import com.garberix.emu.main.ui.activity.HomeRun.rows
import com.garberix.emu.main.ui.activity.HomeRun.sdcard
import com.garberix.emu.main.ui.activity.HomeRun.settle
import com.garberix.emu.main.ui.activity.HomeRun.shelf
import com.garberix.emu.main.ui.activity.HomeRun.tap
import com.garberix.emu.main.ui.fragment.ScanContentFragment
import com.garberix.emu.main.ui.fragment.ScanGameFragment
import com.garberix.emu.main.ui.fragment.ScanResultFragment
import com.garberix.emu.main.ui.fragment.ScanSettingFragment
import com.garberix.emu.main.ui.fragment.SelectCoreFragment
import com.garberix.emu.main.ui.fragment.SelectGameFragment
import com.garberix.emu.setting.ui.activity.HelpActivity
import com.garberix.emu.setting.ui.activity.ProblemFeedbackActivity
import com.garberix.emu.tools.getObject
import com.garberix.emu.window.DisclaimerDialog
import com.garberix.emu.window.DownloadInstructionsDialog
import com.garberix.emu.window.EditDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.math.BigInteger
import java.nio.file.Files
import java.security.MessageDigest

/**
 * Native graphics mode lets Bitmap.compress write a real PNG, which the cover test needs as a
 * picked image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeActivityTest {

    /**
     * Controller of the screen opened by home(); it stays null until a test opens one.
     */
    private var shown: ActivityController<HomeActivity>? = null

    /** The home screen; it is destroyed after the test, so it leaves the event bus. */
    private fun home(): HomeActivity = HomeRun.home().also { shown = it }.get()

    @After
    fun close() {
        // Takes the screen down in lifecycle order; if none was opened, the ?. calls do nothing.
        shown?.pause()?.stop()?.destroy()
    }

    /**
     * Writes [text] under the emulated external storage, creating missing folders first, and
     * returns the file so callers can pass its path.
     */
    private fun file(path: String, text: String) = File(sdcard, path).apply { parentFile.mkdirs(); writeText(text) }

    /**
     * Puts a core file straight into the app's private cores folder, with its own name and a
     * newline as its text.
     */
    private fun core(name: String) = File(app.filesDir, "cores/$name").apply { parentFile.mkdirs(); writeText(name + "\n") }

    /** Another app that answers ACTION_GET_CONTENT for [type], as a file manager or a gallery. */
    private fun pickerFor(type: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE),
            ResolveInfo().apply {
                // The package manager shadow answers only an intent equal to the one registered,
                // so [type] must be the exact string the screen sets, semicolons included.
                activityInfo = ActivityInfo().apply {
                    packageName = "com.example.files"
                    name = "com.example.files.Pick"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.example.files" }
                }
            })

    /**
     * The last adapter item is the add card, not a game, so it is left out. With two games
     * itemCount is 3 and positions 0 and 1 are read; with no games the list is empty.
     */
    private fun names(home: Activity) = (0 until shelf(home).adapter!!.itemCount - 1)
            .map { card(home, it).findViewById<TextView>(R.id.tvHandler).text.toString() }

    /**
     * single() throws when no fragment or more than one fragment of that type is attached, so each
     * call also asserts that exactly one is shown.
     */
    private inline fun <reified T> HomeActivity.shownOne(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Hex text of the MD5 digest read as a positive number, the form the tests compare against
     * md5Code.
     */
    private fun md5(file: File) = BigInteger(1, MessageDigest.getInstance("MD5").digest(file.readBytes())).toString(16)

    /**
     * Nothing is stored in the preferences here, so the screen opens as on a first run.
     */
    @Test
    fun firstRunShowsTheDisclaimerTheDownloadNoteAndTheGuideAndTakesTheDownloadedCores() {
        phone()
        allow()
        // Only the names and the folder matter for the copy; the text just gives each file a hash
        // to compare.
        file("Download/FC模拟器核心.so", "FCEUmm\n")
        file("Download/GBA模拟核心.so", "mGBA\n")
        val home = home()
        // Polls for up to five seconds until both cores are recorded; if they never are, the
        // checks below fail on the list.
        settle(5.0) { queryCoreList().size == 2 }

        for (core in queryCoreList()) {
            // Each core row must point into the private cores folder and carry the hash of its
            // source file, which shows that the copy kept the bytes.
            assertEquals(File(app.filesDir, "cores/${core.name}").path, core.corePath)
            assertEquals(md5(File(sdcard, "Download/${core.name}")), core.md5Code)
        }
        // Compared as a set, since the order of queryCoreList is not under test.
        assertEquals(setOf("FC模拟器核心.so", "GBA模拟核心.so"), queryCoreList().map { it.name }.toSet())

        click(home.shownOne<DisclaimerDialog>().view!!.findViewById(R.id.tvSure))
        // The read uses true as its default, so only a stored false passes.
        assertFalse(prefs.getBoolean("show_user_agreement_tip", true))
        // no network here: the note's confirm says so and goes on
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(home.shownOne<DownloadInstructionsDialog>().view!!.findViewById(R.id.tv_download_instruction_sure))

        assertEquals("当前暂无网络", ShadowToast.getTextOfLatestToast())
        // The note must close even with no network. A GuideLayout must then be a direct child of
        // the content frame; deeper children are not searched.
        assertTrue(home.supportFragmentManager.fragments.none { it is DownloadInstructionsDialog })
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is GuideLayout })
    }

    @Test
    fun refusingTheDisclaimerEndsTheApp() {
        phone()
        allow()
        val home = home()
        click(home.shownOne<DisclaimerDialog>().view!!.findViewById(R.id.tvCancel))
        // ShadowProcess records the kill instead of ending the test process, so the call can be
        // checked for the test's own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun theShelfListsTheSavedGamesATapSelectsAndASecondTapPlays() {
        returningUser()
        // Saved first and then given modifyTime 0, the .nes game is the older one. updataGame also
        // gives it a core, so playing it needs no chooser.
        val mario = saveGame("mario.nes", file("RetroArch/games/mario.nes", "nes").path, "md5-mario")
        mario.modifyTime = 0
        updataGame(mario, core("FC模拟器核心.so").path)
        saveGame("zelda.gba", file("RetroArch/games/zelda.gba", "gba").path, "md5-zelda")
        val home = home()
        // the newest game comes first and is selected
        assertEquals(listOf("zelda", "mario"), names(home))

        // Card 1 is not selected yet, so this first tap only selects it and starts nothing.
        tap(card(home, 1).findViewById(R.id.item))
        assertNull(shadowOf(home).nextStartedActivity)
        // The same card, now selected, is tapped again, and this tap starts the game.
        tap(card(home, 1).findViewById(R.id.item))

        val started = shadowOf(home).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        // The game travels as JSON in the game_json extra; decoding it gives back the row with the
        // expected md5.
        assertEquals("md5-mario", getObject<Game>(started.getStringExtra("game_json"), Game::class.java).md5Code)
    }

    @Test
    fun playingAGameWithoutItsCoreAsksForOneAndKeepsTheChoice() {
        returningUser()
        // The core exists only in Download, so the game's record has no core when it is played.
        file("Download/GBA模拟核心.so", "mGBA\n")
        saveGame("zelda.gba", file("RetroArch/games/zelda.gba", "gba").path, "md5-zelda")
        val home = home()
        settle(5.0) { queryCoreList().isNotEmpty() }

        // the only game is selected already: the tap plays it
        tap(card(home, 0).findViewById(R.id.item))
        val chooser = home.shownOne<SelectCoreFragment>().view!!
        // Rows show the core name without .so, while the stored path keeps it, as the check below
        // shows.
        click(rows(chooser.findViewById(R.id.ryList)).first { it.findViewById<TextView>(R.id.tvName).text == "GBA模拟核心" }.findViewById(R.id.tvName))
        click(chooser.findViewById(R.id.tvSure))

        // The choice is written to the game's record as the full path in the cores folder.
        assertEquals(File(app.filesDir, "cores/GBA模拟核心.so").path, getGmeByMd5("md5-zelda")!!.corePath)
        assertTrue(home.supportFragmentManager.fragments.none { it is SelectCoreFragment })
    }

    @Test
    fun theGameMenuRenamesReplacesTheCoverChoosesTheCoreOpensTheStatesAndDeletes() {
        returningUser()
        saveGame("mario.nes", file("RetroArch/games/mario.nes", "nes").path, "md5-mario")
        file("Download/FC模拟器核心.so", "FCEUmm\n")
        pickerFor("image/png;image/jpg;image/jpeg")
        val home = home()
        settle(5.0) { queryCoreList().isNotEmpty() }
        // Opens the card's menu with its more button and taps the row whose text is [title]. Every
        // row in layoutMenu must be a TextView, or the cast throws.
        fun menu(title: String) {
            tap(card(home, 0).findViewById(R.id.ivMore))
            tap(rows(card(home, 0).findViewById(R.id.layoutMenu)).first { (it as TextView).text == title })
        }

        menu("重命名")
        val edit = home.shownOne<EditDialog>().view!!
        edit.findViewById<EditText>(R.id.etText).setText("Super Mario")
        click(edit.findViewById(R.id.tvCommit))
        // Renaming changes both the stored name and the card's text.
        assertEquals("Super Mario", getGmeByMd5("md5-mario")!!.name)
        assertEquals(listOf("Super Mario"), names(home))

        menu("更换封面")
        // The menu row opens a dialog whose item starts the picker for a result.
        tap(dialog(home).findViewById(R.id.item))
        val pick = shadowOf(home).nextStartedActivityForResult
        val picture = File(sdcard, "Pictures/cover.png").apply { parentFile.mkdirs() }
        // A real 20 by 30 PNG is written, so the returned URI points at a file that decodes as an
        // image.
        picture.outputStream().use { Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        settle(0.3)
        // The record keeps the picked file's own path.
        assertEquals(picture.path, getGmeByMd5("md5-mario")!!.cover)

        menu("更换核心")
        val chooser = home.shownOne<SelectCoreFragment>().view!!
        // Only one core was copied, so the first row is that core.
        click(rows(chooser.findViewById(R.id.ryList)).first().findViewById(R.id.tvName))
        click(chooser.findViewById(R.id.tvSure))
        assertEquals(File(app.filesDir, "cores/FC模拟器核心.so").path, getGmeByMd5("md5-mario")!!.corePath)

        menu("读取存档")
        assertEquals(HistoryActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        menu("删除")
        assertNull(getGmeByMd5("md5-mario"))
        // After the delete only the add card is left, so names returns an empty list.
        assertEquals(emptyList<String>(), names(home))
    }

    @Test
    fun aGamePickedInAnotherAppFromTheBaiduFolderIsHashedMovedAndShown() {
        returningUser()
        val picked = file("BaiduNetdisk/contra.nes", "contra")
        // Hashed now, because the file is moved away once it is added.
        val hash = md5(picked)
        pickerFor("*/md;*/gba;*/nes;*/bin;*/smd;*/zip;*/iso;*/cso")
        val home = home()

        // With no games saved, card 0 is the add card.
        tap(card(home, 0).findViewById(R.id.addSelf))
        // Index 1 of the add menu is the entry for picking in another app.
        click(rows(home.shownOne<SelectGameFragment>().view!!.findViewById(R.id.menuList))[1].findViewById(R.id.item))
        tap(dialog(home).findViewById(R.id.item))
        val pick = shadowOf(home).nextStartedActivityForResult
        // The picker starts on the file URI of the folder that holds the file to pick.
        assertEquals(Uri.fromFile(File(sdcard, "BaiduNetdisk")), pick.intent.data)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        settle(5.0) { queryGameList().isNotEmpty() }

        // The single record keeps the hash taken before the move, and its path is in the games
        // folder. The source file is gone, and the card shows the name without its extension.
        val game = queryGameList().single()
        assertEquals(hash, game.md5Code)
        assertEquals(File(sdcard, "RetroArch/games/contra.nes").path, game.gamePath)
        assertFalse(picked.exists())
        assertEquals(listOf("contra"), names(home))
    }

    @Test
    fun theAutoScanListsTheGamesInTheChosenFoldersAndAddsTheCheckedOnes() {
        returningUser()
        // Two game files go in Download and a .txt file at the storage root, which must not be
        // listed.
        file("Download/sonic.md", "sonic")
        file("Download/metroid.gba", "metroid")
        file("notes.txt", "not a game")
        val home = home()

        // Tapping the card's content opens the scan screen; once the search ends, the result
        // becomes its single child.
        tap(card(home, 0).findViewById(R.id.itemContent))
        val scan = home.shownOne<ScanContentFragment>()
        settle(5.0) { scan.childFragmentManager.fragments.any { it is ScanResultFragment } }
        assertTrue(home.supportFragmentManager.fragments.none { it is ScanGameFragment })
        val result = scan.childFragmentManager.fragments.single().view!!
        val found = rows(result.findViewById(R.id.ryList))
        assertEquals(setOf("sonic.md", "metroid.gba"), found.map { it.findViewById<TextView>(R.id.tvName).text.toString() }.toSet())
        // Only the .md game is checked before confirming, so only it is added and moved.
        click(found.first { it.findViewById<TextView>(R.id.tvName).text == "sonic.md" }.findViewById(R.id.cbCheck))
        click(result.findViewById(R.id.tvSure))
        settle(5.0) { queryGameList().isNotEmpty() }

        assertEquals(listOf(File(sdcard, "RetroArch/games/sonic.md").path), queryGameList().map { it.gamePath })
        assertEquals(listOf("sonic"), names(home))
        assertTrue(home.supportFragmentManager.fragments.none { it is ScanContentFragment })
    }

    @Test
    fun theScanFoldersChosenInTheSettingsAreKeptAndScanned() {
        returningUser()
        file("Download/sonic.md", "sonic")
        file("BaiduNetdisk/tetris.nes", "tetris")
        val home = home()

        // Settling for no time keeps the scan's first child attached while its settings button is
        // clicked.
        tap(card(home, 0).findViewById(R.id.itemContent), 0.0)
        val scan = home.shownOne<ScanContentFragment>()
        click(scan.childFragmentManager.fragments.single().view!!.findViewById(R.id.tvSetting))
        val setting = scan.childFragmentManager.fragments.single() as ScanSettingFragment
        val folders = rows(setting.view!!.findViewById(R.id.ryList))
        assertEquals(listOf("手机存储", "下载", "QQ", "百度网盘"), folders.map { it.findViewById<TextView>(R.id.tvWay).text.toString() })
        // Clicking toggles a checkbox. Since only the fourth folder ends up checked, the other
        // three started checked and are cleared here.
        folders.filter { it.findViewById<TextView>(R.id.tvWay).text != "百度网盘" }.forEach { click(it.findViewById(R.id.cbCheck)) }
        click(setting.view!!.findViewById(R.id.tvSure))

        // The choice is stored, so reading it back shows only that folder checked.
        assertEquals(listOf("百度网盘"), getScanGameFileList()!!.filter { it.isChecked }.map { it.describe })
        settle(5.0) { scan.childFragmentManager.fragments.any { it is ScanResultFragment } }
        val found = rows(scan.childFragmentManager.fragments.single().view!!.findViewById(R.id.ryList))
        // Saving the settings scans again, now finding only the file in the fourth folder and not
        // the one in Download.
        assertEquals(listOf("tetris.nes"), found.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
    }

    @Test
    fun theSettingsDrawerKeepsItsSwitchesAsksForUpgradesAndOpensItsRows() {
        returningUser()
        val home = home()
        // the menu opens the drawer (its slide runs with the frames drawn, none here)
        click(home.findViewById(R.id.tvName))

        // One tap on each switch: auto save, which was on, turns off, and shock, which was off,
        // turns on.
        tap(home.findViewById(R.id.buttonCheck))
        tap(home.findViewById(R.id.buttonSwitch))
        assertFalse(isAutoSave())
        assertTrue(iShock())

        click(home.findViewById(R.id.rlVertical))
        assertTrue(ShadowToast.showedToast("已是最新版本"))

        click(home.findViewById(R.id.viewPostbarCommunication))
        // The community row opens a browser link; only its host is checked.
        assertEquals("tieba.baidu.com", shadowOf(home).nextStartedActivity.data!!.host)
        click(home.findViewById(R.id.viewHelp))
        assertEquals(HelpActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        click(home.findViewById(R.id.viewProblemFeedback))
        assertEquals(ProblemFeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        click(home.findViewById(R.id.viewDisclaimer))
        click(home.shownOne<DisclaimerDialog>().view!!.findViewById(R.id.tvSure))
        val note = home.shownOne<DownloadInstructionsDialog>().view!!
        // Opened from the drawer, the note hides its checkbox.
        assertEquals(View.GONE, note.findViewById<View>(R.id.cb_download_instruction_hint).visibility)
        click(note.findViewById(R.id.tv_download_instruction_sure))
        assertTrue(home.supportFragmentManager.fragments.none { it is DownloadInstructionsDialog })
    }

    @Test
    fun theQQMenuOpensTheGroupLinkWithTheKeyFromTheServer() {
        // A temporary folder holds the key file that the server returns; the key's trailing
        // newline must not reach the link.
        val folder = Files.createTempDirectory("standin").toFile()
        File(folder, "qq_group_key.txt").writeText("k3y-77\n")
        // Started on port 0 and then asked for its port, so no fixed port is needed; emu.api is
        // set before the screen opens.
        val server = StandInServer.start(folder, 0)
        System.setProperty("emu.api", "http://127.0.0.1:${server.port()}/")
        try {
            returningUser()
            val home = home()
            // Waits until the key is stored in the preferences, which must happen before the menu
            // is clicked.
            settle(5.0) { prefs.getString("qq_group_key", "") != "" }
            click(home.findViewById<View>(R.id.toolbar).findViewById(R.id.menuQq))

            val started = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            // The link is the group path with the key appended, its newline dropped.
            assertEquals(Uri.parse(HttpConfig.QQ_GROUP_PATH + "k3y-77"), started.data)
        } finally {
            // Cleared and stopped even when a check fails, so later tests in the process see
            // neither.
            System.clearProperty("emu.api")
            server.stop()
        }
    }
}
