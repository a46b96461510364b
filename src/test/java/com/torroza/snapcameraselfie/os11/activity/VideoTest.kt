/*
 * Checks video mode of MainActivity. Entering it shows the video top bar and swaps the shutter
 * icon. A shutter tap starts recording through a new movie writer that also becomes the preview
 * filter, and sets recording-hint. A second tap stops recording, resets the timer label and
 * broadcasts a media scan of the new file. Recording also stops at one hour and on pause, the
 * torch stays lit only in video mode, and without audio permission the shutter asks for it instead
 * of recording. startInVideoMode must run first, because camera and label read the lateinit
 * activity.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so each use reads the current camera; it throws when none is open.
     */
    private val camera get() = activity.mCameraLoader.mCameraInstance!!

    private fun startInVideoMode(vararg permissions: String) {
        Phone.prepare(permissions = *permissions)
        activity = Phone.launch()
        Phone.click(activity, R.id.tv_video)
        // Waits out the switch to video before the test reads bars and icons.
        Phone.settle(activity, 700)
    }

    private val label get() = activity.findViewById<TextView>(R.id.tv_record_time).text.toString()

    @Test
    fun aRecordingCountsSecondsUntilTheSecondTap() {
        startInVideoMode(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertEquals(View.VISIBLE to View.GONE, activity.findViewById<View>(R.id.fl_top_video).visibility to activity.findViewById<View>(R.id.ll_top_photo).visibility)
        assertEquals(Color.parseColor("#B3000000"), (activity.findViewById<View>(R.id.fl_top_container).background as ColorDrawable).color)
        assertEquals(R.drawable.camera_video_selector, Phone.icon(activity, R.id.imv_shot))
        val writer = activity.mMovieWriter
        Phone.click(activity, R.id.imv_shot)
        // Starting a recording replaces the previous writer, and the preview filter is that same
        // new object.
        assertNotSame(writer, activity.mMovieWriter)
        assertSame(activity.mMovieWriter, Phone.previewFilter(activity))
        assertEquals("true", camera.parameters.get("recording-hint"))
        assertEquals(R.drawable.camera_video_stop_selector, Phone.icon(activity, R.id.imv_shot))
        // The label reads 00:01 right after the tap and 00:02 one second later.
        assertEquals("00:01", label)
        Phone.settle(activity, 1000)
        assertEquals("00:02", label)
        // Mode taps are ignored while recording, so the mode stays video.
        Phone.click(activity, R.id.tv_photo)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)

        Phone.click(activity, R.id.imv_shot)
        assertFalse(activity.isRecording)
        assertEquals("00:00", label)
        assertEquals("false", camera.parameters.get("recording-hint"))
        val scan = shadowOf(Phone.app as android.app.Application).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        // The file is VID_ followed by eight digits, an underscore, six digits and .mp4, under
        // Pictures/BeautyCamera.
        assertTrue(scan.data!!.path!!.matches(Regex(".*/Pictures/BeautyCamera/VID_\\d{8}_\\d{6}\\.mp4")))
        assertEquals(R.drawable.camera_video_selector, Phone.icon(activity, R.id.imv_shot))
    }

    @Test
    fun aRecordingStopsAtOneHourAndOnPause() {
        startInVideoMode(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Phone.click(activity, R.id.imv_shot)
        // Two seconds short of 3600: after one second (3599) it is still recording, and after the
        // next (3600) it has stopped.
        activity.recordingTime = 3598
        Phone.settle(activity, 1000)
        assertTrue(activity.isRecording)
        Phone.settle(activity, 1000)
        assertFalse(activity.isRecording)
        Phone.click(activity, R.id.imv_shot)
        // A recording started again is stopped by pausing the activity, and the label goes back to
        // 00:00.
        Phone.controller.pause()
        assertFalse(activity.isRecording)
        assertEquals("00:00", label)
    }

    @Test
    fun theTorchLightsOnlyWhileOnInVideoMode() {
        startInVideoMode(Manifest.permission.CAMERA)
        Phone.click(activity, R.id.ic_flash_video)
        // The second option of the video flash menu sets the flash mode to torch.
        Phone.click(activity, R.id.tv_option2)
        assertEquals("torch", camera.parameters.flashMode)
        assertEquals(R.drawable.ic_flash_on, Phone.icon(activity, R.id.ic_flash_video))
        Phone.settle(activity, 300)
        // Leaving video mode turns the flash off.
        Phone.click(activity, R.id.tv_photo)
        assertEquals("off", camera.parameters.flashMode)
    }

    @Test
    fun withoutAudioPermissionTheShutterAsksForItAndDoesNotRecord() {
        startInVideoMode(Manifest.permission.CAMERA)
        Phone.click(activity, R.id.imv_shot)
        // Only RECORD_AUDIO is asked for, since the camera permission is already granted.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(activity.isRecording)
    }
}
