/*
 * Maps an integer source type to a folder display name and a relative storage path, where 1 and 2
 * pick the two fixed folders and any other value means the sdcard, and exposes the database name.
 */
package com.garberix.brower.constant

import com.garberix.base.sdk.getString
import com.garberix.brower.R

/**
 * 文件操作常量配置
 *
 * */

fun getFolderName(type: Int): String {
    return when (type) {
        1 -> BrowerConfig.BD_NAME
        2 -> BrowerConfig.QQ_NAME
        else -> getString(R.string.sdcard_name)
    }
}

fun getPath(type: Int): String {
    return when (type) {
        1 -> BrowerConfig.BD_PATH
        2 -> BrowerConfig.NEW_QQ_PATH
        else -> ""
    }
}

fun getDBName(): String {
    return BrowerConfig.DB_NAME
}
