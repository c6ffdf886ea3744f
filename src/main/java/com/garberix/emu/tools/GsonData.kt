/*
 * Converts objects to JSON and back through Gson, creating a new Gson for each call.
 */
package com.garberix.emu.tools

import com.google.gson.Gson
import java.lang.reflect.Type

fun getJson(obj: Any?): String {
    val gson = Gson()
    return gson.toJson(obj)
}

fun <T> getObject(json: String?, type: Type): T {
    val gson = Gson()
    return gson.fromJson<T>(json, type)
}
