/*
 * Exercises the game category screen against a library built by hand. library writes a GBA core
 * file and its Core row, plus five games of three types. open grants storage, starts
 * GameSortActivity from a plain activity and keeps its controller for close. The helpers pick a
 * platform, read the shown names and open a game's menu dialog. They lay views out again after
 * each change so RecyclerView children and holders exist for the checks. The tests cover listing,
 * letter filtering, deleting, playing, choosing a missing core, renaming and setting a cover.
 */
package com.garberix.emu.main.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garberix.emu.R
import com.garberix.emu.cache.getGmeByMd5
import com.garberix.emu.cache.queryGameListByType
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.saveGame
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.main.ui.fragment.SelectCoreFragment
import com.garberix.emu.widget.gamelist.getCoreMd5
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode for real
class GameSortActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only this GBA core is registered, so the NES and MD games have no core.
     */
    private val gbaCore = File(app.filesDir, "cores/GBA模拟核心.so")

    /** The library as the core scan and the add flow leave it: a GBA core, games of three types. */
    private fun library() {
        gbaCore.parentFile.mkdirs()
        gbaCore.writeText("mGBA\n")
        saveCore(gbaCore.name, gbaCore.path, getCoreMd5("GBA"))
        val folder = File(Environment.getExternalStorageDirectory(), "RetroArch/games").apply { mkdirs() }
        // The md5 values follow list order, so Contra.nes is md5_3, which the core chooser test
        // reads back.
        listOf("Zelda.gba", "Metroid.gba", "Aladdin.gba", "Contra.nes", "Sonic.md").forEachIndexed { i, name ->
            saveGame(name, File(folder, name).apply { writeText(name) }.path, "md5_$i")
        }
    }

    /** The category screen as the home toolbar opens it, storage allowed at the start. */
    private fun open(): GameSortActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        GameSortActivity.launch(home)
        // The intent GameSortActivity.launch sent from home is replayed into a real controller,
        // kept so close can destroy it.
        return Robolectric.buildActivity(GameSortActivity::class.java, shadowOf(home).nextStartedActivity).also { opened = it }.setup().get()
    }

    private var opened: ActivityController<GameSortActivity>? = null

    /** A screen left open would still take the next test's events from the bus. */
    @After
    fun close() {
        opened?.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lays the decor view out again at its size so the lists rebuild their children after data
     * changes; shown and cell read those children.
     */
    private fun GameSortActivity.relayout() = window.decorView.run { layout(0, 0, width, height) }

    private fun GameSortActivity.platform(index: Int) {
        // index is an adapter position in the platform list; the first test's order shows 2 is GBA
        // and 4 is FC.
        findViewById<RecyclerView>(R.id.typeList).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
        relayout()
    }

    private fun GameSortActivity.shown(): List<String> {
        val list = findViewById<RecyclerView>(R.id.gameList)
        // Reads only the list's current children, so it gives what is on screen rather than the
        // adapter's full data.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    private fun GameSortActivity.cell(position: Int) =
            findViewById<RecyclerView>(R.id.gameList).findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the game's menu (GameMenuDialog) and taps its row. */
    private fun GameSortActivity.menu(position: Int, row: Int) {
        cell(position).findViewById<View>(R.id.tvMenu).performClick()
        idle()
        // The menu dialog is found by dialog_tag and given a fixed 320 by 470 layout so its row
        // holders exist to click.
        val dialog = (supportFragmentManager.findFragmentByTag("dialog_tag") as DialogFragment).view!!
        dialog.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        dialog.layout(0, 0, 320, 470)
        // row is an adapter position in that menu; the tests use 3 to rename, 4 to set a cover and
        // 5 to delete.
        dialog.findViewById<RecyclerView>(R.id.gameMenu).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    @Test
    fun listsAPlatformsGamesByLetterAndPlaysOrDeletesOne() {
        library()
        val sort = open()
        // It opens on PSP, the first platform of its menu, which holds no game here
        assertEquals(listOf("PSP", "街机", "GBA", "MD", "FC"), (0 until 5).map {
            sort.findViewById<RecyclerView>(R.id.typeList).getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() })
        assertEquals(emptyList<String>(), sort.shown())

        sort.platform(2)
        assertEquals(setOf("Zelda.gba", "Metroid.gba", "Aladdin.gba"), sort.shown().toSet())

        // A touch on the letter bar's M keeps the GBA games starting with M
        val bar = sort.findViewById<View>(R.id.sideBarView)
        val t = SystemClock.uptimeMillis()
        // The bar is split into 27 letter slots, and 12.5/27 is the middle of the 13th slot, which
        // the comment above names M, whatever the bar's height.
        val y = bar.height * 12.5f / 27
        // x is 2 px inside the right edge, so the touch stays on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width - 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.width - 2f, y, 0))
        idle()
        sort.relayout()
        assertEquals(listOf("Metroid.gba"), sort.shown())

        // The menu's delete removes the game from the list and the library
        sort.platform(2)
        // Choosing GBA again brings back all three games before the first one is deleted.
        val doomed = sort.shown()[0]
        sort.menu(0, 5)
        assertEquals(2, sort.shown().size)
        assertFalse(doomed in sort.shown())
        // Two GBA rows remain in storage, so the delete reached the library and not just the list.
        assertEquals(2, queryGameListByType("GBA").size)

        // A tap plays: the game screen opens with that game
        Thread.sleep(800) // the game screen drops a launch within 800 ms of the last one
        val played = sort.shown()[0]
        sort.cell(0).performClick()
        val game = shadowOf(sort).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        // The game travels as JSON in game_json, and its name matches the tapped row.
        assertEquals(played, Gson().fromJson(game.getStringExtra("game_json"), Game::class.java).name)
    }

    @Test
    fun aGameWithoutItsCoreOpensTheCoreChooserAndKeepsTheChosenCore() {
        library()
        val sort = open()
        sort.platform(4)
        assertEquals(listOf("Contra.nes"), sort.shown())

        sort.cell(0).performClick()
        idle()
        // No activity starts; with no FC core, the tap opens SelectCoreFragment in
        // fragment_content instead.
        assertNull(shadowOf(sort).nextStartedActivity)
        val chooser = sort.supportFragmentManager.findFragmentById(R.id.fragment_content) as SelectCoreFragment
        chooser.view!!.run {
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 470)
            // Picks the first core offered and confirms with tvSure; the assertion below expects
            // the GBA core, the only one registered.
            findViewById<RecyclerView>(R.id.ryList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            findViewById<View>(R.id.tvSure).performClick()
        }
        idle()

        // md5_3 is Contra.nes, which now carries the GBA core's path.
        assertEquals(gbaCore.path, getGmeByMd5("md5_3")!!.corePath)
        assertNull(sort.supportFragmentManager.findFragmentById(R.id.fragment_content))
    }

    @Test
    fun renameAndCoverChangeTheStoredGame() {
        library()
        val sort = open()
        sort.platform(2)
        // Finds the stored row of whichever GBA game shows first, so later checks can read it back
        // by md5.
        val md5 = queryGameListByType("GBA").first { it.name == sort.shown()[0] }.md5Code

        sort.menu(0, 3)
        val edit = sort.supportFragmentManager.findFragmentById(R.id.fragment_content)!!.view!!
        edit.findViewById<EditText>(R.id.etText).setText("Ys.gba")
        edit.findViewById<View>(R.id.tvCommit).performClick()
        idle()
        sort.relayout()
        assertEquals("Ys.gba", sort.shown()[0])
        // The stored initials follow the new name's first letter.
        assertEquals("Y", getGmeByMd5(md5)!!.initials)

        // Cover: the app chooser lists the picture apps, the one picked answers with a picture
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/png;image/jpg;image/jpeg").addCategory(Intent.CATEGORY_OPENABLE)
        // Registers this exact intent with the package manager so the chooser has one picture app
        // to list.
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.pics"; name = "com.pics.Pick"; applicationInfo = ApplicationInfo().apply { packageName = "com.pics" }
            }
        })
        sort.menu(0, 4)
        // The chooser's apps sit on the first page of its ViewPager, as a RecyclerView from the
        // brower module.
        val apps = (sort.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogFragment).view!!
                .findViewById<ViewPager>(com.garberix.brower.R.id.viewPager).getChildAt(0) as RecyclerView
        apps.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The pick is started for a result, which is answered below with a file Uri of a real PNG.
        val request = shadowOf(sort).nextStartedActivityForResult
        val picture = File(Environment.getExternalStorageDirectory(), "Pictures/cover.png").apply { parentFile.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(sort).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        // The cover is stored as the picked file's path.
        assertEquals(picture.path, getGmeByMd5(md5)!!.cover)
    }
}
