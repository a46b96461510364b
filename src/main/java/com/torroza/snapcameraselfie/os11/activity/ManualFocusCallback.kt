/*
 * Runs when an autofocus pass ends, whether or not it succeeded. It tells the focus view on the UI
 * thread that focusing is done. It then sets the shared camera back to continuous-picture focus,
 * or to auto if that is all it supports.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.graphics.Rect
import android.hardware.Camera
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.custom.FocusView
import com.torroza.snapcameraselfie.os11.ultils.Ultility

internal class ManualFocusCallback(private val activity: MainActivity, private val localFocusRect: Rect, private val localMeteringRect: Rect) : Camera.AutoFocusCallback {
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        Ultility.log("onAutoFocus success = $success")
        activity.runOnUiThread {
            activity.findViewById<FocusView>(R.id.focusView)?.onAutoFocusComplete()
        }
        // The UI update is already queued when this throws NullPointerException for a missing
        // camera.
        val params = activity.mCameraLoader.mCameraInstance?.parameters?: throw NullPointerException()
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        activity.mCameraLoader.mCameraInstance?.parameters = params
    }
}
