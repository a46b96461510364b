/*
 * Clears the activity's isCapturing flag, reached through the owning picture callback.
 */
package com.torroza.snapcameraselfie.os11.activity

internal class ResetCapturingRunnable(private val owner: TakePhotoPictureCallback) : Runnable {
    override fun run() {
        owner.activity.isCapturing = false
    }
}
