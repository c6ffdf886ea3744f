/*
 * Formats epoch-millisecond timestamps with fixed patterns, using a new SimpleDateFormat in the
 * default locale and time zone on every call.
 */
package com.garberix.base.tools

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

/**
 * 将时间戳格式化为字符串
 */
fun getFileTime(time: Long): String {

    return getTime(time, "yyyy-MM-dd/HH:mm")
}
fun getTime(time: Long): String {

    return getTime(time, "yyyy-MM-dd HH:mm")
}
@SuppressLint("SimpleDateFormat")
fun getTime(time: Long, format: String): String {
    // The Long is boxed and formatted as milliseconds since the epoch, and because each call
    // builds its own formatter, no formatter state is shared between callers.
    return SimpleDateFormat(format).format(time)
}
fun getLogTime(time: Long): String {
    return getTime(time, "yyyy-MM-dd HH:mm:ss")
}
