package com.torroza.snapcameraselfie.os11.activity

import android.media.MediaActionSound

internal object ShutterSoundRunnable : Runnable {
    // One player is kept for every shot, so no native audio player is left behind per photo.
    private val sound by lazy { MediaActionSound() }

    override fun run() {
        // Plays the platform shutter click each time it runs.
        sound.play(MediaActionSound.SHUTTER_CLICK)
    }
}
