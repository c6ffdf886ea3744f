/*
 * Uses file-level flags to tell whether the splash screen went to the background, so that on start
 * it jumps home instead of restarting the countdown.
 */
package com.garberix.emu.main.handler

import com.garberix.emu.main.ui.activity.SplashActivity

private var isAppWentToBg = false
private var isWindowFocused = false
private var isBackPressed = false

fun SplashActivity.handlerStart() {
    handlerJump(isAppWentToBg)
    if (isAppWentToBg) {
        isAppWentToBg = false
    }
}

fun handlerStop() {
    if (!isWindowFocused) {
        isAppWentToBg = true
    }
}

fun handlerBackPressed() {
    isBackPressed = true
}

fun handlerWindowFocusChanged(hasFocus: Boolean) {
    isWindowFocused = hasFocus
    // A back press followed by losing focus restores the focus flag, so handlerStop does not count
    // that as going to the background.
    if (isBackPressed && !hasFocus) {
        isBackPressed = false
        isWindowFocused = true
    }

}

private fun SplashActivity.handlerJump(isAppWentToBg: Boolean) {
    if (isAppWentToBg) {
        presenter?.jumpToHome(intent)
        finish()
    } else {
        presenter?.startCount()
    }
}
