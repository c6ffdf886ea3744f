/*
 * String constants used as storage keys and as emulator core identifiers for input configuration
 * and skins.
 */
package com.garberix.emu.cache

class CacheConfig {
    companion object {
        //游戏键值对应表
        const val GAME_CORE_MAP = "game_core_map"

        /**
         * Key-map keys come in three layouts (single, double, default), each with a rocker flag
         * plus a left and a right map entry; CORE_DEFAULT, CORE_SINGLE and CORE_DOUBLE name the
         * same three handle modes.
         */
        const val SINGLE_IS_ROCKER = "single_is_rocker"
        const val SINGLE_LEFT_MAP = "single_left_map"
        const val SINGLE_RIGHT_MAP = "single_right_map"

        const val DOUBLE_IS_ROCKER = "double_is_rocker"
        const val DOUBLE_LEFT_MAP = "double_left_map"
        const val DOUBLE_RIGHT_MAP = "double_right_map"

        const val DEFAULT_IS_ROCKER = "default_is_rocker"
        const val DEFAULT_LEFT_MAP = "default_left_map"
        const val DEFAULT_RIGHT_MAP = "default_right_map"
        const val CORE_OTHER = ""
        const val CORE_DEFAULT = "default_handle"
        const val CORE_SINGLE = "single_handle"
        const val CORE_DOUBLE = "double_handle"
        //街机
        const val CORE_FC = "FB Alpha 2012"
        //街机皮肤
        const val CORE_FC_SKIN = "FB Alpha 2012 Skin"
        //psp模拟器
        const val CORE_PSP = "PPSSPP"
        //psp模拟器皮肤
        const val CORE_PSP_SKIN = "PPSSPP_Skin"
        //mgba
        const val CORE_GBA = "mGBA"
        //mgba皮肤
        const val CORE_GBA_SKIN = "mGBA_Skin"
        //md模拟器
        const val CORE_MD = "PicoDrive"
        //md模拟器皮肤
        const val CORE_MD_SKIN = "PicoDrive_Skin"
        //nes模拟器
        const val CORE_NES = "FCEUmm"
        //nes模拟器皮肤
        const val CORE_NES_SKIN = "FCEUmm_Skin"
    }


}
