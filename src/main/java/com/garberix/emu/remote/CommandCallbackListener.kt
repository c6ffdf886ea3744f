/*
 * Receives the four outcome callbacks of a sent command and only logs each message at error level,
 * tagged by callback kind, keeping no state.
 */
package com.garberix.emu.remote

import android.util.Log

import com.garberix.remote.server.CommandCallback

internal class CommandCallbackListener: CommandCallback.Callback {
    override fun onEcho(msg: String?) {
        Log.e("echo", "msg" + msg)
    }

    override fun onRequest(msg: String?) {
        Log.e("request", "msg" + msg)
    }

    override fun onSuccess(msg: String?) {
        Log.e("success", "msg" + msg)
    }

    override fun onError(msg: String?) {
        Log.e("error", "msg" + msg)
    }

}
