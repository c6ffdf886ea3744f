/*
 * Checks the pad layouts and handle maps that initKeyCache writes at first run. It reads each
 * core's layout JSON back into its bean type and compares positions with fractions scaled by
 * getValue. It also checks that a layout saved by the player replaces the default for that core
 * only, and that an existing handle map is not overwritten by a later init.
 */
package com.garberix.emu.cache

import com.garberix.base.api.SpAPI
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.setting.model.bean.FcBean
import com.garberix.emu.setting.model.bean.GbaBean
import com.garberix.emu.setting.model.bean.MdBean
import com.garberix.emu.setting.model.bean.NesBean
import com.garberix.emu.setting.model.bean.PspBean
import com.garberix.emu.tools.getObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileCacheManagerTest {

    /**
     * Scales a fraction by getValue and truncates toward zero. If getValue(true) were 1920,
     * x(0.8609) would be 1652, from 1652.928.
     */
    private fun x(fraction: Double) = (fraction * getValue(true)).toInt()
    private fun y(fraction: Double) = (fraction * getValue(false)).toInt()

    @Test
    fun padLayoutsWrittenAtFirstRunAreWhatGetKeyJsonReads() {
        initKeyCache()

        val psp: PspBean = getObject(getKeyJson(CacheConfig.CORE_PSP), PspBean::class.java)
        assertEquals(x(0.8609), psp.skill!!.aBean!!.x)
        // x uses getValue(true) and y uses getValue(false), matching how each coordinate is
        // checked here.
        assertEquals(y(0.6361), psp.skill!!.aBean!!.y)
        assertEquals(y(0.5902), psp.rocker!!.y)
        val gba: GbaBean = getObject(getKeyJson(CacheConfig.CORE_GBA), GbaBean::class.java)
        assertEquals(x(0.8702), gba.skill!!.bBean!!.x)
        val fc: FcBean = getObject(getKeyJson(CacheConfig.CORE_FC), FcBean::class.java)
        assertEquals(y(0.3833), fc.skill!!.yBean!!.y)
        val md: MdBean = getObject(getKeyJson(CacheConfig.CORE_MD), MdBean::class.java)
        assertEquals(x(0.8843), md.skill!!.zBean!!.x)
        val nes: NesBean = getObject(getKeyJson(CacheConfig.CORE_NES), NesBean::class.java)
        assertEquals(x(0.5449), nes.start!!.x)

        // A layout the player saved for a core wins over the default one.
        saveKeyJson(Mapping("m1", CacheConfig.CORE_PSP, "PSP", "{\"keyAlpha\":0.5}"))
        // The saved mapping's JSON comes back verbatim, and GBA still gets its default.
        assertEquals("{\"keyAlpha\":0.5}", getKeyJson(CacheConfig.CORE_PSP))
        assertEquals(getDefaultKeyJson(CacheConfig.CORE_GBA), getKeyJson(CacheConfig.CORE_GBA))
    }

    @Test
    fun handleMapsAreWrittenOnlyOnce() {
        initKeyCache()
        val written: HashMap<String, String> = getObject(SpAPI.getString(CacheConfig.SINGLE_LEFT_MAP), HashMap::class.java)
        // The first init writes the left map of the single handle with three entries.
        assertEquals(mapOf("1101" to "2", "1102" to "3", "1103" to "16"), written)

        // The player's own handle map survives the next start.
        SpAPI.putString(CacheConfig.SINGLE_LEFT_MAP, "{\"1101\":\"9\"}")
        initKeyCache()
        // The second init left the player's value unchanged.
        assertEquals("{\"1101\":\"9\"}", SpAPI.getString(CacheConfig.SINGLE_LEFT_MAP))
    }
}
