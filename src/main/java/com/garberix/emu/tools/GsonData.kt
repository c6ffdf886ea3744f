package com.garberix.emu.tools

import com.google.gson.e
import java.lang.reflect.Type

/**
 * Builds a new converter on each call; no state is shared between calls.
 */
fun getJson(obj: Any?): String {
    val gson = e()
    return gson.toJson(obj)
}

/**
 * The type must describe T, such as a generic list type, because T alone is erased at runtime.
 */
fun <T> getObject(json: String?, type: Type): T {
    val gson = e()
    return gson.fromJson<T>(json, type)
}
