package com.torroza.snapcameraselfie.os11.activity

import android.media.MediaActionSound

internal object ShutterSoundRunnable : Runnable {
    override fun run() {
        // Plays the platform shutter click each time it runs.
        MediaActionSound().play(MediaActionSound.SHUTTER_CLICK)
    }
}
