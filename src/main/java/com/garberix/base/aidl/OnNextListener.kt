package com.garberix.base.aidl

/**
 * 下一步
 */
interface OnNextListener {
    /**
     * Advances to the next step.
     */
    fun next()
}
