/*
 * Checks three start-up paths of MainActivity. With a camera and the permissions, it opens in
 * photo mode with the camera parameters set. Without camera hardware, a dialog appears whose
 * positive button finishes the activity. Without permissions, it asks for camera and storage
 * access and opens the camera only some time after a grant. Each test calls Phone.prepare before
 * Phone.launch, and calls Phone.settle before asserting on work that follows a click or a delay.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.TextView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.camera.CameraPreview
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun opensInPhotoModeWithTheCameraSetUp() {
        Phone.prepare()
        val activity = Phone.launch()
        assertEquals(CameraMode.PHOTO_MODE, activity.cameraMode)
        assertEquals(Color.parseColor("#f4440e"), activity.findViewById<TextView>(R.id.tv_photo).currentTextColor)
        val parameters = activity.mCameraLoader.mCameraInstance!!.parameters
        assertEquals(640 to 480, parameters.previewSize.width to parameters.previewSize.height)
        assertEquals(800 to 600, parameters.pictureSize.width to parameters.pictureSize.height)
        assertEquals("continuous-picture", parameters.focusMode)
        assertEquals("twilight", parameters.whiteBalance)
        val preview = activity.findViewById<CameraPreview>(R.id.cameraPreview).layoutParams
        val width = activity.resources.displayMetrics.widthPixels
        // The preview fills the screen width and keeps the 640x480 ratio on its long side: a
        // 320px-wide screen gives a height of 320*640/480 = 426.67, which toInt truncates to 426.
        assertEquals(width to (width * 640f / 480).toInt(), preview.width to preview.height)
    }

    @Test
    fun withoutCameraHardwareTheDialogClosesTheScreen() {
        Phone.prepare(camera = false)
        val activity = Phone.launch()
        // The most recent dialog Robolectric has seen; the cast fails if it is some other kind of
        // dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.settle(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutCameraPermissionItIsAskedForAndAGrantSetsTheCameraUp() {
        Phone.prepare(permissions = *arrayOf())
        val activity = Phone.launch()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertNull(activity.mCameraLoader.mCameraInstance)
        // The media provider and one image are registered before the grant, so the gallery
        // thumbnail has something to load afterwards.
        MediaProvider.register()
        MediaProvider.addImage("a.jpg", 1)
        shadowOf(Phone.app as android.app.Application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // The camera is still closed 400 ms after the grant but open by 500 ms, so its setup is
        // delayed by somewhere in between.
        Phone.settle(activity, 400)
        assertNull(activity.mCameraLoader.mCameraInstance)
        Phone.settle(activity, 100)
        assertNotNull(activity.mCameraLoader.mCameraInstance)
        val thumbnail = activity.findViewById<ImageView>(R.id.imv_gallery)
        // The thumbnail is set some time after the camera opens, so the test polls for it instead
        // of settling for a fixed time.
        Phone.waitFor { thumbnail.drawable != null }
        assertNotNull(thumbnail.drawable)
    }
}
