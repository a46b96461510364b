/*
 * Starts preview on the loader's camera, or does nothing when none is held.
 */
package com.torroza.snapcameraselfie.os11.activity

internal class StartPreviewRunnable(private val loader: MainActivity.CameraLoader) : Runnable {

    override fun run() {
        loader.mCameraInstance?.startPreview()
    }
}
