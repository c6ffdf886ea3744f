package com.garberix.emu.widget.scan

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/**
 * Beeps and vibrates once a code is read. The beep keeps quiet while the phone is on silent or
 * vibrate.
 */
class BeepManager(private val activity: Activity) {

    var playBeep = true
    var vibrate = false

    private var tone: ToneGenerator? = null

    /**
     * Reads the ringer mode again, e.g. when the scanner comes back to the front.
     */
    fun updatePrefs() {
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only the normal ringer mode beeps. Silent and vibrate release the generator.
        val beep = playBeep && audio.ringerMode == AudioManager.RINGER_MODE_NORMAL
        // Created once and kept, so repeated calls never make a second generator.
        if (beep && tone == null) {
            tone = ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME)
        } else if (!beep) {
            close()
        }
    }

    fun playBeepSoundAndVibrate() {
        // Silent until updatePrefs has made the generator, and again after close.
        tone?.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION.toInt())
        if (vibrate) {
            // Vibration does not depend on the ringer mode.
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            vibrator?.vibrate(DURATION)
        }
    }

    fun close() {
        tone?.release()
        tone = null
    }

    companion object {
        private const val VOLUME = 80
        private const val DURATION = 200L
    }
}
