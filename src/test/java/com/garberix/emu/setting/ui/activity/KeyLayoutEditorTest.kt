/*
 * Exercises the key layout editors of SettingActivity for several cores. A test opens a page with
 * the mapping intent built from a new Mapping for the core, moves keys with synthetic touch
 * events, sets the alpha bar and saves. It then reads the core's key JSON and skin data back
 * through the cache functions. Opening the same page again after a save shows that stored values
 * are loaded. After each touch the main looper is drained, so the views have handled the event
 * before the next step.
 */
package com.garberix.emu.setting.ui.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.garberix.base.common.BaseActivity
import com.garberix.emu.R
import com.garberix.emu.cache.getGameSkinData
import com.garberix.emu.cache.getGameSkinType
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.cache.initKeyCache
import com.garberix.emu.game.handler.createNewPressKey
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.setting.handler.getDefaultPspBean
import com.garberix.emu.setting.handler.getGbaBean
import com.garberix.emu.setting.handler.getMdBean
import com.garberix.emu.setting.ui.fragment.KeyContentGbaSkinFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The key layout editors (pages 1-5 and their skins), opened with the intent the game screen's
 * mapping manager builds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class KeyLayoutEditorTest {

    /**
     * A bare BaseActivity that only supplies an empty layout, used here and by HandleMappingTest
     * as the screen that starts SettingActivity.
     */
    class Host : BaseActivity() {
        override fun getContentView(): View? = FrameLayout(this)
        override fun initView(view: View) {}
    }

    /**
     * The page gets exactly the intent startWithMapping builds, so opening it again after a save
     * reads the stored layout, which the second and third tests rely on.
     */
    private fun open(page: Int, core: String): SettingActivity {
        initKeyCache()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        SettingActivity.startWithMapping(host, page, createNewPressKey(Mapping(), core))
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Each event has the same down time and event time and no meta state; idle() runs only the
     * tasks already due, without moving the clock.
     */
    private fun touch(activity: SettingActivity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Presses 10 px inside the view's top-left corner, moves halfway, then the full offset, and
     * releases there; with dx -150 the finger ends 150 px left of where it pressed.
     */
    private fun drag(activity: SettingActivity, view: View, dx: Float, dy: Float) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + 10f
        val y = at[1] + 10f
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2)
        touch(activity, MotionEvent.ACTION_MOVE, x + dx, y + dy)
        touch(activity, MotionEvent.ACTION_UP, x + dx, y + dy)
    }

    /** The alpha bar, let go at 40 %. */
    private fun alphaAt40(activity: SettingActivity) {
        val bar = activity.findViewById<View>(R.id.keyAlpha)
        val at = IntArray(2).also { bar.getLocationOnScreen(it) }
        // The touch lands 40 % along the track between the paddings; with a width of 300 and no
        // padding, it is 120 px right of the bar's left edge.
        val x = at[0] + bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.4f
        val y = at[1] + bar.height / 2f
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_UP, x, y)
    }

    private fun View.xy() = IntArray(2).also { getLocationOnScreen(it) }.toList()

    @Test
    fun movedKeysAndAlphaAreSavedForTheGamePad() {
        val activity = open(1, "PicoDrive")
        val skill = activity.findViewById<View>(R.id.buttonSkill)
        val before = skill.xy()
        drag(activity, skill, -150f, -60f)
        alphaAt40(activity)
        assertEquals(0.4f, activity.findViewById<View>(R.id.dragA).alpha, 0.02f)

        activity.findViewById<View>(R.id.buttonSave).performClick()

        // what the game's PicoDrive pad reads
        val bean = getMdBean(getKeyJson("PicoDrive"))
        // The saved skill position is the screen position before the drag plus the drag offset, in
        // pixels; at mdpi a pixel is one dp.
        assertEquals(listOf(before[0] - 150, before[1] - 60), listOf(bean.skill!!.x, bean.skill!!.y))
        // The A key is saved at the skill key's x, and half the skill key's height below its y.
        assertEquals(listOf(bean.skill!!.x, bean.skill!!.y + skill.height / 2), listOf(bean.skill!!.aBean!!.x, bean.skill!!.aBean!!.y))
        assertEquals(0.4f, bean.keyAlpha, 0.02f)
        assertNotNull(getGameSkinData("PicoDrive"))
    }

    @Test
    fun aSavedAlphaIsShownAgainAndKeptByTheNextSave() {
        val first = open(4, "mGBA")
        alphaAt40(first)
        first.findViewById<View>(R.id.buttonSave).performClick()

        val again = open(4, "mGBA")
        assertEquals(0.4f, again.findViewById<View>(R.id.dragA).alpha, 0.02f)
        again.findViewById<View>(R.id.buttonSave).performClick()
        assertEquals(0.4f, getGbaBean(getKeyJson("mGBA")).keyAlpha, 0.02f)
    }

    @Test
    fun skinButtonSwitchesToTheSkinPageWhoseSaveRecordsTheSkin() {
        val skinned = open(4, "mGBA")
        skinned.findViewById<View>(R.id.buttonChangeSkin).performClick()
        idle()
        assertTrue(skinned.supportFragmentManager.findFragmentById(R.id.fragment_content) is KeyContentGbaSkinFragment)
        // The skin page hides the alpha controls.
        assertEquals(View.GONE, skinned.findViewById<View>(R.id.viewAlpha).visibility)
        skinned.findViewById<View>(R.id.buttonSave).performClick()
        assertNotNull(getGameSkinType("mGBA_Skin"))
        // Saving the skin page records a skin type under mGBA_Skin, and skin data whose game
        // screen width is 370.
        assertEquals(370, getGameSkinData("mGBA_Skin")!!.gameScreenWidth)

        // saving the plain page again drops the skin
        open(4, "mGBA").findViewById<View>(R.id.buttonSave).performClick()
        assertNull(getGameSkinType("mGBA_Skin"))
    }

    @Test
    fun resetPutsTheDefaultPlacesBack() {
        val activity = open(2, "PPSSPP")
        val skill = activity.findViewById<View>(R.id.buttonSkill)
        drag(activity, skill, -200f, -100f)
        activity.findViewById<View>(R.id.buttonReset).performClick()
        idle()
        val default = getDefaultPspBean().skill!!
        // Reset puts the dragged key back at the default PSP skill position, compared as screen
        // coordinates.
        assertEquals(listOf(default.x, default.y), skill.xy())
    }
}
