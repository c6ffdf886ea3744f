/*
 * Constants shared by the properties cache and file reading: cache folder, file suffixes, type
 * codes, position key and RandomAccessFile modes.
 */
package com.garberix.transfer.tools

class PropertiesConfig/**
 * 隐藏构造函数
 */
private constructor() {
    companion object {
        /**
         * 缓存文件夹
         */
        const val PATH_PROPERTIES = "/RetroArch/properties/"
        /**
         * 后缀
         */
        const val GAME_SUFFIX = ".GAME"
        const val CORE_SUFFIX = ".CORE"
        /**
         * Only this value selects GAME_SUFFIX; every other type selects CORE_SUFFIX.
         */
        const val GAME_POSITION = 0
        const val CORE_POSITION = 1

        /**
         * 记录每次上传写入的位置
         */
        const val FILE_POSITION_KEY = "length"

        /**
         * 进入文件的方式，这里只读
         */
        const val READ_MODE = "r"
        const val READ_AND_WRITE_MODE= "rwd"

    }
}
