/*
 * Declares a callback that receives a string key tag, plus a dismiss notification.
 */
package com.garberix.base.aidl

interface OnCallbackListener {
    fun callBack(keyTag: String)
    fun dismiss()
}
