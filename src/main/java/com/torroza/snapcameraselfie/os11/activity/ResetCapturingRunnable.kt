package com.torroza.snapcameraselfie.os11.activity

internal class ResetCapturingRunnable(private val owner: TakePhotoAction) : Runnable {
    override fun run() {
        // Clears the activity's capturing flag when this runs.
        owner.activity.setCapturing(false)
    }
}
