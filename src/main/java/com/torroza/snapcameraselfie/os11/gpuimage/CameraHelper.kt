package com.torroza.snapcameraselfie.os11.gpuimage

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Surface

/**
 * Opens cameras and works out how their frames must be turned to show upright on the display.
 */
class CameraHelper(private val context: Context) {

    fun getNumberOfCameras(): Int = Camera.getNumberOfCameras()

    fun openCamera(id: Int): Camera = Camera.open(id)

    fun getCameraInfo(cameraId: Int, cameraInfo: CameraInfo2) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        cameraInfo.facing = info.facing
        cameraInfo.orientation = info.orientation
    }

    /**
     * The display rotation (0 without an activity) combined with the sensor orientation; the
     * front camera is mirrored, so its angle is taken the other way round.
     */
    fun getCameraDisplayOrientation(activity: Activity?, cameraId: Int): Int {
        val degrees = when (activity?.windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = CameraInfo2()
        getCameraInfo(cameraId, info)
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    class CameraInfo2 {
        var facing = 0
        var orientation = 0
    }
}
