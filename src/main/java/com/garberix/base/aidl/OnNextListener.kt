/*
 * Functional interface with one no-argument method, so a Kotlin lambda can implement it.
 */
package com.garberix.base.aidl

/**
 * 下一步
 */
fun interface OnNextListener {
    fun next()
}
