/*
 * Single-method callback that HttpManager uses to deliver a parsed response.
 */
package com.garberix.emu.http

/**
 * 请求回调
 */
interface RequestCallback<in M> {
    fun callBack(content: M)
}
