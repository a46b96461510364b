/*
 * Opens the camera with the given id, sets its preview and picture sizes, focus, stabilization and
 * white balance, and sizes the preview view to fit. It then gives the camera to the activity's
 * GPUImage along with a filter chosen by capture mode. The camera lives on the loader, where the
 * focus callback and preview runnable also reach it, and setUpCamera runs last, once parameters
 * and filter are in place.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.hardware.Camera
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.camera.CameraPreview
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import com.torroza.snapcameraselfie.os11.gpuimage.CameraHelper
import com.torroza.snapcameraselfie.os11.ultils.CameraUltils
import com.torroza.snapcameraselfie.os11.ultils.Ultility

internal class CameraSetupRunnable(private val loader: MainActivity.CameraLoader,
                                   private val id: Int) : Runnable {

    override fun run() {
        // The camera is stored on the loader before use so other code can reach it; a null result
        // aborts setup with NullPointerException.
        loader.mCameraInstance = loader.getCameraInstance(id)
        val mCamera = loader.mCameraInstance?: throw NullPointerException()
        val parameters = mCamera.parameters?: throw NullPointerException()
        for (size in parameters.supportedPreviewSizes){
            Ultility.log("support preview = (${size.width}, ${size.height})")
        }
        val pair = CameraUltils.determinSize(parameters)
        val mPreviewSize = pair.previewSize
        val mPictureSize = pair.pictureSize
        Ultility.log("mPreviewSize = (${mPreviewSize.width}, ${mPreviewSize.height})")
        Ultility.log("mPictureSize = (${mPictureSize.width}, ${mPictureSize.height})")
        // The surface fills the screen width; its height follows the preview's aspect ratio
        val mSurfaceWidth = Ultility.getScreenWidth(loader.activity.baseContext)
        // Preview width and height are swapped in the ratio: a 1080-pixel-wide screen with a
        // 1920x1080 preview gets 1080*1920/1080 = 1920 pixels of height.
        val mSurfaceHeight = (mSurfaceWidth.toFloat()*mPreviewSize.width/mPreviewSize.height).toInt()
        loader.activity.findViewById<CameraPreview>(R.id.cameraPreview).layoutParams.width = mSurfaceWidth
        loader.activity.findViewById<CameraPreview>(R.id.cameraPreview).layoutParams.height = mSurfaceHeight
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height)
        with (parameters) {
            // Continuous-picture focus is preferred and auto focus is the fallback; with neither
            // supported, the current focus mode stays.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            setPictureSize(mPictureSize.width, mPictureSize.height)
            if (isVideoStabilizationSupported)
                videoStabilization = false
            setRecordingHint(false)
        }
        // Every supported mode is logged, and twilight is set only if it appears in the list.
        for (supportWhiteBalance in parameters.supportedWhiteBalance){
            Ultility.log("supportWhiteBalance = $supportWhiteBalance")
            if (supportWhiteBalance == Camera.Parameters.WHITE_BALANCE_TWILIGHT){
                parameters.whiteBalance = Camera.Parameters.WHITE_BALANCE_TWILIGHT
            }
        }
        // None of the changes above take effect until the parameters are written back here.
        loader.mCameraInstance?.parameters = parameters
        val orientation = loader.activity.mCameraHelper.getCameraDisplayOrientation(
                loader.activity, loader.mCurrentCameraId)
        val info = CameraHelper.CameraInfo2()
        loader.activity.mCameraHelper.getCameraInfo(loader.mCurrentCameraId, info)
        val flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        // Video mode installs the movie writer as the filter; otherwise mFilterIndex picks from
        // the filter list.
        if (loader.activity.cameraMode == CameraMode.VIDEO_MODE){
            loader.activity.mGPUImage.setFilter(loader.activity.mMovieWriter)
        } else {
            loader.activity.mGPUImage.setFilter(getFilterFromFilterList(loader.activity.baseContext,
                    loader.activity.mFilterIndex))
        }
        loader.activity.mGPUImage.setUpCamera(loader.mCameraInstance, orientation,
                flipHorizontal, false)
    }
}
