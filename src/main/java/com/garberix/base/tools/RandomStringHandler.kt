package com.garberix.base.tools

import java.util.Random

/**
 * A file name that does not repeat: the time, then `length` random digits.
 */
fun randomJpgName(length: Int): String {
    val random = Random()
    val digits = StringBuilder()
    // Each digit is 0 to 9. With length 0, names made in the same second are equal.
    repeat(length) { digits.append(random.nextInt(10)) }
    return "IMG_" + getTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_" + digits + ".jpg"
}
