/*
 * Splash-screen contract; both presenter and view implement OnNextListener, so either can receive
 * next.
 */
package com.garberix.emu.main.model

import com.garberix.base.aidl.OnNextListener

class SplashModel{
    interface Presenter: OnNextListener {
        fun initFile()
        fun startCount()
    }
    interface Model: OnNextListener{
        fun hasInit(): Boolean
        fun checkPermission()
    }
}
