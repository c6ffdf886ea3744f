/*
 * Reads a whole ResponseBody into a String and always closes it. A null body or a read exception
 * gives null, and the exception is only logged.
 */
package com.garberix.emu.http

import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Converter

class StringResponseBodyConverter : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody?): String? {
        try {
            return value?.string()
        } catch (e: Exception) {
            Log.e("error", "" + e.message)
        } finally {
            value?.close()
        }
        return null
    }
}
