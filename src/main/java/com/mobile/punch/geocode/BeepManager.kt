/*
 * Plays one short tone on the music stream at the tone generator's full volume, and only while the
 * ringer is in normal mode.
 */
package com.mobile.punch.geocode

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * 扫码提示音，静音模式下不响
 */
class BeepManager(private val activity: Activity) {

    fun playBeep() {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Vibrate mode is not normal mode either, so the phone stays silent in vibrate mode too.
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) return
        val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        // 150 is the tone length in milliseconds. startTone returns at once and the tone plays in
        // the background.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
    }
}
