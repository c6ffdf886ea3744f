package com.garberix.emu.widget.scan

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Closes the scanner screen once it has been in front for five minutes, so the camera is not left
 * running; the time starts again each time the screen comes to the front.
 */
class InactivityTimer(private val activity: Activity) {

    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable { activity.finish() }

    fun onResume() {
        // Only one finish is ever pending, and the five minutes start over.
        handler.removeCallbacks(finish)
        handler.postDelayed(finish, INACTIVITY_DELAY_MS)
    }

    fun onPause() {
        // Time spent in the background does not count.
        handler.removeCallbacks(finish)
    }

    fun shutdown() {
        handler.removeCallbacks(finish)
    }

    companion object {
        private const val INACTIVITY_DELAY_MS = 5 * 60 * 1000L
    }
}
