/*
 * Carries one flag, set only once in the constructor; the class is open for subclassing.
 */
package com.garberix.emu.widget.gamelist

/**
 * 对话框关闭或者是-显示事件
 */
open class WindowEvent {
    //用于标识是关闭还是显示
    val isClose: Boolean

    constructor(bool: Boolean) {
        isClose = bool
    }
}
