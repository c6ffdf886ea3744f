package com.garberix.emu.http

/**
 * 请求回调
 */
interface RequestCallback {
    /**
     * Called only on success with the parsed response.
     */
    fun callBack(content: Any?)
}
