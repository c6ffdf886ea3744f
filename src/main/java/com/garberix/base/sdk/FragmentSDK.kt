package com.garberix.base.sdk

import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.Gson
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseFragment
import java.lang.reflect.Type

/**
 * <pre>
 * desc: 跳转数据
 * </pre>
 */

/**
 * 传递数据
 *
 * @param json
 */
fun Fragment.passJson(json: String?) {
    val bundle = Bundle()
    bundle.putString("pass_json", json)
    // Each pass* helper replaces the fragment's arguments with a new Bundle, so only the most
    // recent call's value survives.
    arguments = bundle
}

/**
 * 传递数据 自定义key值
 *
 * @param content
 * @param key
 */
fun Fragment.passStringData(content: String?, key: String?) {
    val bundle = Bundle()
    bundle.putString(key, content)
    arguments = bundle
}

/**
 * 传递数据
 *
 * @param page
 */
fun Fragment.passPage(page: Int) {
    val bundle = Bundle()
    bundle.putInt("pass_page", page)
    arguments = bundle
}

/**
 * 传递数据
 *
 * @param bool
 */
fun Fragment.passBoolean(bool: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("pass_boolean", bool)
    arguments = bundle
}

/**
 * 获取字符串数据
 *
 * @param key
 * @return
 */
fun BaseFragment.getStringData(key: String): String? {
    return if (arguments == null) {
        null
    } else arguments!!.getString(key, getDefaultString())
}

/**
 * 获取传递数据
 *
 * @return
 */
fun BaseFragment.getPassJson(): String? {
    return if (arguments == null) {
        null
    } else arguments!!.getString("pass_json")
}

/**
 * 获取传递数据
 *
 * @return
 */
fun BaseFragment.getPassJson(key: String): String? {
    return if (arguments == null) {
        null
    } else arguments!!.getString(key)
}

/**
 *
 * 获取页数
 *
 * @return
 */
fun BaseFragment.getPage(): Int {
    return if (arguments == null) {
        0
    } else arguments!!.getInt("pass_page", 0)
}

/**
 * 获取boolean值
 *
 * @return
 */
fun BaseFragment.getBoolean(): Boolean {
    return if (arguments == null) {
        false
    } else arguments!!.getBoolean("pass_boolean", getFalse())
}

/**
 * 获取对象数据
 *
 * @param key
 * @param cls
 * @return
 */
fun <T> BaseFragment.getData(key: String, cls: Type): T {
    // If the key holds nothing, the Gson parse receives null.
    return Gson().fromJson<T>(getPassJson(key), cls)
}

fun <T> getList(array: Array<T>?): List<T>? {
    // Both a null and an empty array give null instead of an empty list, so callers cannot tell
    // the two cases apart.
    if (getSize(array) == 0) {
        return null
    }
    val list = ArrayList<T>()
    for (t: T in array!!) {
        list.add(t)
    }
    return list
}
