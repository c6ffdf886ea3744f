/*
 * Encodes a String as UTF-8 and wraps the bytes as a RequestBody with the JSON media type.
 */
package com.garberix.emu.http

import java.io.IOException
import java.io.OutputStreamWriter
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

class StringRequestBodyConverter : Converter<String, RequestBody> {
    @Throws(IOException::class)
    override fun convert(value: String?): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), HttpConfig.UTF_8)
        writer.write(value)
        // Closing the writer flushes its buffered characters into the Buffer before the bytes are
        // read.
        writer.close()
        return RequestBody.create(HttpConfig.MEDIA_TYPE, buffer.readByteString())
    }
}
