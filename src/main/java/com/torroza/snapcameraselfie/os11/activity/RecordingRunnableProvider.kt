/*
 * Builds a tick that adds one to recordingTime, refreshes the record UI, and reposts
 * activity.recordingRunnable after 1000 ms.
 */
package com.torroza.snapcameraselfie.os11.activity

internal class RecordingRunnableProvider(private val activity: MainActivity) : () -> Runnable {
    override fun invoke(): Runnable = Runnable {
        ++activity.recordingTime
        activity.updateRecordUI()
        activity.recordingHandler.postDelayed(activity.recordingRunnable, 1000)
    }
}
