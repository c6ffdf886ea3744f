/*
 * Checks the gamepad mapping pages end to end. Each test starts SettingActivity on a page through
 * startWithType from a bare host screen and picks keys through the row popups. After saving, it
 * reads what the save left in the process data store, in shared preferences and in the key cache.
 * For the double-pad page it also checks the key event the game screen resolves. Every interaction
 * is followed by a one-second advance of the main looper so posted work runs.
 */
package com.garberix.emu.setting.ui.activity

import android.os.Looper
import android.support.design.internal.NavigationMenuItemView
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.garberix.base.api.SpAPI
import com.garberix.emu.R
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.cache.initKeyCache
import com.garberix.emu.cache.queryKeyJsonByCoreType
import com.garberix.emu.game.handler.getBlueDevice
import com.garberix.emu.game.handler.getMappingMap
import com.garberix.emu.tools.getObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The gamepad mapping pages (6-8), opened with the intent the mapping manager builds for an MD
 * game.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class HandleMappingTest {

    /**
     * The page is opened with exactly the intent startWithType builds for the MD type and page
     * number, after the key cache is set up.
     */
    private fun open(page: Int): SettingActivity {
        initKeyCache()
        val host = Robolectric.buildActivity(KeyLayoutEditorTest.Host::class.java).setup().get()
        SettingActivity.startWithType(host, page, "MD")
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * getChildAt counts laid-out row views, so index is the on-screen row, which matches the
     * adapter position only while the list shows from its top.
     */
    private fun row(activity: SettingActivity, list: Int, index: Int) =
            activity.findViewById<RecyclerView>(list).getChildAt(index)

    /**
     * Taps the row, then the popup's entry whose key tag is [tag].
     */
    private fun choose(activity: SettingActivity, list: Int, index: Int, tag: String) {
        row(activity, list, index).findViewById<View>(R.id.viewMapping).performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val items = popup.contentView.findViewById<NavigationView>(R.id.windowList).getChildAt(0) as RecyclerView
        // The popup's menu list is measured and laid out by hand, 300 px wide and at most 2000 px
        // tall, so its item views exist before they are searched; first throws if no item carries
        // the tag.
        items.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        items.layout(0, 0, 300, items.measuredHeight)
        (0 until items.childCount).map { items.getChildAt(it) }.filterIsInstance<NavigationMenuItemView>()
                .first { it.itemData.titleCondensed == tag }.performClick()
        idle()
        // Choosing an entry must close the popup.
        assertFalse(popup.isShowing)
    }

    private fun label(activity: SettingActivity, list: Int, index: Int) =
            row(activity, list, index).findViewById<TextView>(R.id.tvMapping).text.toString()

    @Test
    fun chosenKeyIsWhatTheGamesHandleModeSends() {
        val activity = open(7)
        // R1 of the right pad, mapped to A
        choose(activity, R.id.rightList, 0, "8")
        assertEquals("A", label(activity, R.id.rightList, 0))
        activity.findViewById<View>(R.id.buttonSave).performClick()

        val rightMap = ProcessDataManager.build().init().doubleHandle!!.getString("double_right_map")
        // Both stored maps now send key 8: the double-pad right map under 2101 and the preference
        // map under R103.
        assertEquals("8", getObject<HashMap<*, *>>(rightMap, HashMap::class.java)["2101"])
        assertEquals("8", getObject<HashMap<*, *>>(SpAPI.getString("double_handle"), HashMap::class.java)["R103"])
        assertEquals(SpAPI.getString("double_handle"), queryKeyJsonByCoreType("double_handle")!!.mappingJson)
        // the game screen in double-pad mode: R1 on the right pad presses emulator key 8
        assertEquals(1 shl 8, getBlueDevice(getMappingMap("2"), "2", true, KeyEvent.KEYCODE_BUTTON_R1).action)
    }

    @Test
    fun singlePadStickChoiceIsAFlagAndResetGivesTheFirstRunMap() {
        val activity = open(6)
        // Page 6 shows three rows on the left pad and four on the right.
        assertEquals(listOf(3, 4), listOf(R.id.leftList, R.id.rightList).map { activity.findViewById<RecyclerView>(it).childCount })
        // the stick row offers only cross or rocker
        choose(activity, R.id.leftList, 2, "17")
        activity.findViewById<View>(R.id.buttonSave).performClick()
        // Entry 17 on the stick row is stored as the single_is_rocker flag, while the single-pad
        // map keeps the six first-run entries checked next.
        assertTrue(ProcessDataManager.build().init().singleHandle!!.getBoolean("single_is_rocker"))
        val seeded = mapOf("L102" to "2", "L104" to "3", "L97" to "1", "L99" to "8", "L100" to "9", "L96" to "0")
        assertEquals(seeded, getObject<HashMap<*, *>>(SpAPI.getString("single_handle"), HashMap::class.java))

        activity.findViewById<View>(R.id.buttonReset).performClick()
        idle()
        // Reset sets the stick row's label back to the cross.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.button_cross), label(activity, R.id.leftList, 2))
    }
}
