/*
 * Launches MainActivity on the simulated phone from Phone. It checks that switching cameras and
 * pausing release the open device, and that resuming opens a new one. It also checks the plain
 * helpers: size choice, display orientation, time formatting and mode fallback.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.hardware.Camera
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.gpuimage.CameraHelper
import com.torroza.snapcameraselfie.os11.models.SupportedValues
import com.torroza.snapcameraselfie.os11.ultils.CameraUltils
import com.torroza.snapcameraselfie.os11.ultils.Ultility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class CameraTest {

    @Test
    fun switchingGoesToTheNextCameraAndPauseReleasesIt() {
        // This gives two cameras: id 0 faces back with its sensor at 90, and id 1 faces front at
        // 270.
        Phone.prepare(cameras = 2)
        val activity = Phone.launch()
        val back = activity.mCameraLoader.mCameraInstance!!
        Phone.click(activity, R.id.imv_switch_camera)
        // Switching releases the previous device, and both the loader's id and the id last opened
        // become 1.
        assertTrue(shadowOf(back).isReleased)
        assertEquals(1 to 1, activity.mCameraLoader.mCurrentCameraId to ShadowCamera.getLastOpenedCameraId())
        Phone.click(activity, R.id.imv_switch_camera)
        assertEquals(0 to 0, activity.mCameraLoader.mCurrentCameraId to ShadowCamera.getLastOpenedCameraId())
        val camera = activity.mCameraLoader.mCameraInstance!!
        // Pausing releases the device and clears the reference; after resume, settle lets the
        // camera thread open a fresh, unreleased one.
        Phone.controller.pause()
        assertTrue(shadowOf(camera).isReleased)
        assertNull(activity.mCameraLoader.mCameraInstance)
        Phone.controller.resume()
        Phone.settle(activity)
        assertTrue(!shadowOf(activity.mCameraLoader.mCameraInstance!!).isReleased)
    }

    @Test
    fun helpers() {
        Phone.prepare(cameras = 2)
        val parameters = Camera.open(0).parameters
        parameters.set("picture-size-values", "640x480,1600x900,1280x720")
        parameters.set("preview-size-values", "320x240,640x360,1280x960")
        var sizes = CameraUltils.determinSize(parameters)
        // The largest picture is 1600x900, which is 16:9, so the 16:9 preview 640x360 wins over
        // the larger 4:3 1280x960.
        assertEquals(listOf(1600, 900, 640, 360), listOf(sizes.pictureSize.width, sizes.pictureSize.height, sizes.previewSize.width, sizes.previewSize.height))
        parameters.set("preview-size-values", "320x240,1280x960")
        sizes = CameraUltils.determinSize(parameters)
        // When no preview shares the picture's ratio, the largest preview is taken.
        assertEquals(1280 to 960, sizes.previewSize.width to sizes.previewSize.height)

        val helper = CameraHelper(Phone.app)
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // The back sensor at 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90. With no activity,
        // the front sensor at 270 gives (360 - 270) % 360 = 90.
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0))
        assertEquals(90, helper.getCameraDisplayOrientation(null, 1))
        shadowOf(activity.windowManager.defaultDisplay).setRotation(android.view.Surface.ROTATION_90)
        // At ROTATION_90 the back camera gives (90 - 90 + 360) % 360 = 0, and the front gives (360
        // - 360 % 360) % 360 = 0.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0))
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1))

        assertEquals("01:01", Ultility.getTimeInStr(61000))
        assertEquals("60:00", Ultility.getTimeInStr(3600000))

        val modes = listOf("auto", "on", "off")
        // A listed wanted mode is kept; otherwise "auto" is expected, and a null list or a list
        // without the fallback gives null.
        assertEquals(SupportedValues(modes, "on"), checkModeIsSupported(modes, "on", "auto"))
        assertEquals(SupportedValues(modes, "auto"), checkModeIsSupported(modes, "torch", "auto"))
        assertEquals(SupportedValues(modes, "auto"), checkModeIsSupported(modes, "torch", "red-eye"))
        assertNull(checkModeIsSupported(null, "on", "auto"))
        assertNull(checkModeIsSupported(listOf("on"), "on", "auto"))
    }
}
