/*
 * Shared constants kept in a companion object, so they are read as Config.NAME without making an
 * instance. They cover the keys and placeholder values used to pass data between screens, charset
 * and digest names, a permission request code, small integers and Long time values, keys for the
 * skin screen settings, request codes for picking from camera, album or file, a dialog tag, and IP
 * address strings.
 */
package com.garberix.base.constant

class Config {
    companion object {
        /*
         * 传递用数据
         * */
        const val NULL_JSON = "{}"
        /**
         * The text "null", kept separate from NULL_JSON, which is an empty JSON object.
         */
        const val NULL_DATA = "null"
        const val PASS_JSON = "pass_json"
        const val PASS_PAGE = "pass_page"
        const val PASS_BOOLEAN = "pass_boolean"
        /*
         * 字符集格式
         * */
        const val UTF8 = "UTF-8"
        const val MD5 = "MD5"
        /*
         * 权限请求码
         * */
        const val PERMISSION_CODE = 0x1111

        const val ZERO = 0
        const val ONE = 1
        const val TWO = 2
        const val THREE = 3
        const val FOUR = 4
        const val FIVE = 5
        const val SIX = 6
        const val SEVEN = 7
        const val EIGHT = 8
        const val NINE = 9
        const val NEGATIVE_ONE = -1
        const val NEGATIVE_TWO = -2
        const val NEGATIVE_THREE = -3

        const val TIME_10 = 10L
        const val TIME_20 = 20L
        const val TIME_300 = 300L
        const val TIME_400 = 400L
        const val TIME_500 = 500L
        const val TIME_600 = 600L
        const val TIME_800 = 800L
        const val TIME_1000 = 1000L
        const val TIME_1500 = 1500L
        const val TIME_1800 = 1800L

        const val PATH_KEY = "CORE_PATH"

        const val MAPPING_SKIN_KEY = "mapping_skin_key"

        const val MAPPING_SKIN_SCREEN_HEIGHT_KEY = "mapping_skin_screen_height_key"

        const val MAPPING_SKIN_SCREEN_TOP_KEY = "mapping_skin_screen_top_key"

        const val MAPPING_SKIN_SCREEN_WIDTH_KEY = "mapping_skin_width_key"

        /**
         * These three request codes have distinct values, so a result handler can tell which
         * source the result came from.
         */
        const val FROM_CAMERA = 0x3001
        const val FROM_ALBUM = 0x3002
        const val FROM_FILE = 0x3003

        const val DIALOG_TAG = "dialog_tag"

        /**
         * IP strings are stored as text, not as parsed addresses.
         */
        const val MAX_IP = "255.255.255.255"

        const val LOCAL_HOST_IP = "127.0.0.1"

        /**
         * 当前APP IP key
         */
        const val LOCAL_IP = "local_ip"
    }
}
