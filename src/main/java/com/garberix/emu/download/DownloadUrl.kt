package com.garberix.emu.download

private const val UNSAFE = "\"<>[\\]^`{|}"
private const val HEX = "0123456789ABCDEF"

/**
 * The url as a request must carry it: spaces, Chinese and other non-ASCII characters and the
 * characters a URL may not hold as they are go percent-encoded as UTF-8. '%' stays, so an encoded
 * url comes back unchanged.
 */
fun encodeUrl(url: String): String {
    val out = StringBuilder()
    for (byte in url.toByteArray(Charsets.UTF_8)) {
        // A Kotlin Byte is signed. Masking gives 0 to 255, so every byte from 0x80 up is encoded.
        val c = byte.toInt() and 0xFF
        if (c in 0x21..0x7E && c.toChar() !in UNSAFE) {
            out.append(c.toChar())
        } else {
            // Example: a space becomes %20, and "é" becomes %C3%A9.
            out.append('%').append(HEX[c shr 4]).append(HEX[c and 0x0F])
        }
    }
    return out.toString()
}
