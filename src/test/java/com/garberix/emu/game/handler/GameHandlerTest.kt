/*
 * Checks which on-screen pad getFragment picks for a core name. Each of the five listed cores maps
 * to its plain key fragment, and any other core falls back to KeyControlFragment. Once a skin-type
 * row is stored for a core, the same names map to the skin fragments instead, so the skin rows
 * must be written between the two assertions.
 */
package com.garberix.emu.game.handler

import com.garberix.emu.cache.insertOrReplaceSkinType
import com.garberix.emu.game.model.bean.GameSkinType
import com.garberix.emu.game.ui.fragment.KeyControlFragment
import com.garberix.emu.game.ui.fragment.KeyFcFragment
import com.garberix.emu.game.ui.fragment.KeyFcSkinFragment
import com.garberix.emu.game.ui.fragment.KeyGbaFragment
import com.garberix.emu.game.ui.fragment.KeyGbaSkinFragment
import com.garberix.emu.game.ui.fragment.KeyMdFragment
import com.garberix.emu.game.ui.fragment.KeyMdSkinFragment
import com.garberix.emu.game.ui.fragment.KeyNesFragment
import com.garberix.emu.game.ui.fragment.KeyNesSkinFragment
import com.garberix.emu.game.ui.fragment.KeyPspFragment
import com.garberix.emu.game.ui.fragment.KeyPspSkinFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameHandlerTest {

    /**
     * Order matters: both expected lists below are matched to these names by position.
     */
    private val cores = listOf("PPSSPP", "FB Alpha 2012", "mGBA", "PicoDrive", "FCEUmm")

    @Test
    fun eachCoreGetsItsPadAndItsSkinOnceChosen() {
        assertEquals(listOf(KeyPspFragment::class, KeyFcFragment::class, KeyGbaFragment::class, KeyMdFragment::class, KeyNesFragment::class),
                cores.map { getFragment(it)::class })
        // Snes9x is not among the five, so this shows the fallback pad any other core gets.
        assertEquals(KeyControlFragment::class, getFragment("Snes9x")::class)

        // The settings' skin choice is a GameSkinType row.
        listOf("PPSSPP_Skin", "FB Alpha 2012 Skin", "mGBA_Skin", "PicoDrive_Skin", "FCEUmm_Skin")
                .forEach { insertOrReplaceSkinType(GameSkinType().apply { skinType = it }) }
        assertEquals(listOf(KeyPspSkinFragment::class, KeyFcSkinFragment::class, KeyGbaSkinFragment::class, KeyMdSkinFragment::class, KeyNesSkinFragment::class),
                cores.map { getFragment(it)::class })
    }
}
