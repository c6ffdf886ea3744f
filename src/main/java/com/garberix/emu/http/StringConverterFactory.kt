/*
 * Retrofit converter factory that returns the String converters for every type and annotation set.
 * A Retrofit instance using it therefore reads responses and writes request bodies as strings.
 */
package com.garberix.emu.http

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class StringConverterFactory : Converter.Factory() {
    companion object {
        fun create(): StringConverterFactory {
            return StringConverterFactory()
        }
    }

    /**
     * 响应体转换为字符串
     */
    override fun responseBodyConverter(type: Type?, annotations: Array<out Annotation>?,
                                       retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // Because this always returns non-null, Retrofit never consults factories added after this
        // one.
        return StringResponseBodyConverter()
    }

    /**
     * 字符串转换为Json请求体
     */
    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<out Annotation>?,
                                      methodAnnotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        return StringRequestBodyConverter()
    }
}
