/*
 * Compile-time URL constants for the market's downloadable archives, grouped by platform
 * directory. Every value ends in .zip, so a consumer must download and then unpack it. This
 * matches the download-or-unpack tasks that GameMarketModel.Presenter.start describes.
 */
package com.garberix.emu.room.model.bean

/**
 * 游戏市场下载地址
 */
class GameMarketListData {

    /**
     * As const vals in a companion object, these values are read as GameMarketListData.NAME with
     * no instance. They are inlined at each use site, so callers must be recompiled after a value
     * changes.
     */
    companion object {

        /// 街机
        const val ARCADE_KOV2 = "http://files.example/simulator/mame/kov2_v12.zip"

        const val ARCADE_DBZ2 = "http://files.example/simulator/mame/dbz2.zip"

        const val ARCADE_DDRAGON = "http://files.example/simulator/mame/ddragon_v12.zip"

        const val ARCADE_DINO = "http://files.example/simulator/mame/dino_v12.zip"

        const val ARCADE_THUNDERX = "http://files.example/simulator/mame/thunderx.zip"

        /// FC
        const val FC_YZDEL = "http://files.example/simulator/fc/yzdel6_f12.zip"

        const val FC_RXGDSHJJC = "http://files.example/simulator/fc/rxgdshjjc0618.zip"

        const val FC_CJMLMFZC = "http://files.example/simulator/fc/cjmlmfzc.zip"

        const val FC_TKDZBOSS = "http://files.example/simulator/fc/tkdzboss.zip"

        const val FC_HDL = "http://files.example/simulator/fc/hdl1_1_4.1.5_7.zip"

        /// MD
        const val MD_XFZJ = "http://files.example/simulator/md/xfzj.zip"

        const val MD_FCZR = "http://files.example/simulator/md/fczr.zip"

        const val MD_BFX = "http://files.example/simulator/md/bfx1227.zip"

        const val MD_SNKCD = "http://files.example/simulator/md/snkcd.zip"

        const val MD_MHMNZDGP = "http://files.example/simulator/md/mhmnzdgp.zip"

        /// GBA
        const val GBA_YHZSLHRW = "http://files.example/simulator/gba/yhzslhrw_a13.zip"

        const val GBA_SRWJ= "http://files.example/simulator/gba/srwj_a13.zip"

        const val GBA_KDYGY = "http://files.example/simulator/gba/kdygyl386_a13.zip"

        const val GBA_SDGDGSJAZWB = "http://files.example/simulator/gba/sdgdgsjazwb_a12.zip"

        const val GBA_XZKBJZDMG = "http://files.example/simulator/gba/xzkbjzdmg_a13.zip"

        // PSP
        const val PSP_CYMSL = "http://files.example/simulator/psp/cymsl.zip"

        const val PSP_ZZXDYNB = "http://files.example/simulator/psp/zzxdynb.zip"

        const val PSP_ZSALPSZL = "http://files.example/simulator/psp/zsalpszl.zip"

        const val PSP_GWLR = "http://files.example/simulator/psp/gwlr3rd_1.0_1.1.3_63.zip"

        const val PSP_YZDEL = "http://files.example/simulator/fc/yzdel6_f12.zip"

    }

}
