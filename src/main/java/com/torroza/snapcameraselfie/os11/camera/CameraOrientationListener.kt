/*
 * Rounds each known orientation reading to the nearest quarter turn and keeps it for callers to
 * read.
 */
package com.torroza.snapcameraselfie.os11.camera

import android.content.Context
import android.view.OrientationEventListener

/**
 * Remembers the last known device orientation, rounded to 0, 90, 180 or 270.
 */
class CameraOrientationListener(context: Context) : OrientationEventListener(context) {
    var rememberedNormalOrientation = 0

    override fun onOrientationChanged(orientation: Int) {
        if (orientation != ORIENTATION_UNKNOWN) {
            // For example, 350 gives 395 / 90 = 4, then 4 * 90 = 360, which wraps to 0; 44 gives 0
            // and 45 gives 90.
            rememberedNormalOrientation = (orientation + 45) / 90 * 90 % 360
        }
    }
}
