/*
 * Holds the constants shared across the browser module: the intent and argument keys for a file's
 * name and path, a result code, the database name, scan-type tags and fixed folder names and
 * absolute storage paths. Other files in the module read them as BrowerConfig.X or through the
 * companion import.
 */
package com.garberix.brower.constant

/**
 *
 * 常量参数配置类
 *
 * */
class BrowerConfig {

    /**
     * RESULT_SUCCESS is -1, the same value as Activity.RESULT_OK, and resultBack hands it to
     * setResult. FILE_NAME and FILE_PATH key both intent extras and fragment argument bundles.
     */
    companion object {

        //    保存的数据执行结果
        const val RESULT_SUCCESS = -1

        //    数据传递
        const val FILE_NAME = "file_name"

        const val FILE_PATH = "file_path"

        const val DB_NAME = "emu_db"

        const val TYPE_SCAN = "SCAN_GAME"

        const val SCAN_BIOS = "scan_bios"

        const val SCAN_SYSTEM = "scan_system"

        const val SCAN_SAVES = "scan_saves"

        const val QQ_NAME = "QQfile_recv"

        const val QQ_PATH = "/tencent/QQfile_recv"

        /**
         * getPath(2) returns this path, not QQ_PATH.
         */
        const val NEW_QQ_PATH = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"

        const val BD_NAME = "BaiduNetdisk"

        const val BD_PATH = "/BaiduNetdisk"

        //    PPSSPP 相关目录
        const val PPSSPP_NAME = "PPSSPP.zip"

        const val PPSSPP_PATH = "/sdcard/RetroArch/basic/system"

        const val PPSSPP_FILE_PATH = "/sdcard/RetroArch/basic/system/PPSSPP"

        const val PAUTH_NAME = "PAUTH.zip"

        const val PAUTH_PATH = "/sdcard/Download"

        const val PAUTH_FILE_PATH = "/sdcard/RetroArch/saves/PAUTH"
        const val PAUTH_GAME_MARKET_PATH = "/sdcard/RetroArch/games"
    }

}
