/*
 * Top-level helpers for strings, collections, menus and paging that tolerate null input. Every
 * getSize overload treats null as size 0, and the getObj extensions return null (or -1 for
 * IntArray) for a negative or too-large index instead of throwing.
 */
package com.garberix.base.api

import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem

/**
 * 判断两个字符串类型的内容相等
 */
fun isEquals(s1: CharSequence?, s2: CharSequence?): Boolean = when {
    // Two nulls compare as unequal here, unlike isEqual below, which returns true for null and
    // null.
    isNull(s1) -> false
    isNull(s2) -> false
    else -> s1 == s2
}

fun isNoneNull(obj: Any?): Boolean = !isNull(obj)

fun <T> hasNull(array: Array<T>): Boolean = array.any { isNull(it) }
fun <T> isEmpty(list: Array<T>?): Boolean = getSize(list) == 0
fun <T> isEmpty(list: List<T>?): Boolean = getSize(list) == 0
fun <T> isEmpty(set: Set<T>?): Boolean = getSize(set) == 0
fun <K, V> isEmpty(map: Map<K, V>?): Boolean = getSize(map) == 0

fun getSize(menu: Menu?): Int = if (isNull(menu)) 0 else menu!!.size()
fun <T> getSize(list: Array<T>?): Int = if (isNull(list)) 0 else list!!.size
fun <T> getSize(list: List<T>?): Int = if (isNull(list)) 0 else list!!.size
fun getSize(array: IntArray?): Int = if (isNull(array)) 0 else array!!.size
fun <T> getSize(array: ArrayList<T>?): Int = if (isNull(array)) 0 else array!!.size
fun <T> getSize(set: Set<T>?): Int = if (isNull(set)) 0 else set!!.size
fun <K, V> getSize(map: Map<K, V>?): Int = if (isNull(map)) 0 else map!!.size

/**
 * Size 3 with index 3 gives -1, since 3 >= 4 fails.
 */
fun IntArray?.getObj(index: Int): Int = if (isNegative(index)) -1
else if (getSize(this) >= index + 1) this!![index] else -1

fun <T> List<T>?.getObj(index: Int): T? = if (isNegative(index)) null
else if (getSize(this) >= index + 1) this!![index] else null

fun <T> Array<T>?.getObj(index: Int): T? = if (isNegative(index)) null
else if (getSize(this) >= index + 1) this!![index] else null

fun <T> ArrayList<T>?.getObj(index: Int): T? = if (isNegative(index)) null
else if (getSize(this) >= index + 1) this!![index] else null

fun Menu?.getObj(index: Int): MenuItem? = if (isNegative(index)) null
else if (getSize(this) >= index + 1) this!!.getItem(index) else null

fun isEqual(obj1: Any?, obj2: Any?): Boolean = obj1 == obj2

/**
 * 取出map中key对应的值
 * @param t :Map中的key
 */
fun <T> getBoolean(t: T, map: Map<T, Boolean>): Boolean = when {
    isNull(map) -> false
    // A missing key and a null value both give false.
    isNull(map[t]) -> false
    else -> map[t]!!
}

/**
 * 分页获取指定页面
 * @params list 数据
 * @params page 页码
 * @params limit 每页的数量
 */
fun <T> getChildList(list: List<T>?, page: Int, limit: Int): List<T>? {
    val size = getSize(list)
    // Pages are zero-based: page 1 with limit 10 covers indexes 10 up to but not including 20.
    val start = page * limit
    val end = (page + 1) * limit
    return when {
        //传入的参数不能小于0
        size >= end + 1 -> {
            list!!.subList(start, end)
        }
        // Size 15, page 1, limit 10 gives subList(10, 15); size 10 fails 10 >= 11 and falls
        // through.
        size >= start + 1 -> {
            list!!.subList(start, size)
        }
        else -> {
            // A null list, or a page that starts at or past the end, gives null rather than an
            // empty list.
            null
        }
    }
}

/**
 * 分页数据可被分页的个数
 */
fun <T> getLimit(list: List<T>?, limit: Int): Int = Math.ceil(getSize(list).toDouble() / limit).toInt()

/**
 * 判断是不是空字符串
 */
fun isNullString(content: String?): Boolean = when {
    content == null -> true
    // Whitespace-only text counts as empty, but the "null" and "{}" checks use the untrimmed
    // string, so " null " does not match them.
    TextUtils.isEmpty(content.trim()) -> true
    content == "null" -> true
    content == "{}" -> true
    else -> false
}

/**
 * 是否为负数
 */
private fun isNegative(index: Int): Boolean = index < 0

/**
 * 是否为空
 */
fun isNull(obj: Any?): Boolean = obj == null
