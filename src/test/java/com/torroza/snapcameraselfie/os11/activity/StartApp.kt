/*
 * Launches the main screen under Robolectric and prints what it shows rather than asserting it:
 * the mode, the opened camera's parameters, each mode label's colour, which controls are shown,
 * and the filter list's height. Phone.prepare runs before Phone.launch, and every later read goes
 * through the activity that launch returns.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.view.View
import android.widget.TextView
import com.torroza.snapcameraselfie.os11.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches MainActivity as the phone would (Phone does only the phone's part) and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Phone.prepare()
        val activity = Phone.launch()
        // isShown is true only when the view and all its ancestors are visible, so a control
        // inside a hidden bar reads false.
        val shown = { id: Int -> activity.findViewById<View>(id).let { it.isShown } }
        // Null when no camera was opened, so each parameter below prints as null instead of
        // throwing.
        val params = activity.mCameraLoader.mCameraInstance?.parameters
        println("Screen: ${activity.javaClass.simpleName}, mode ${activity.cameraMode}")
        println("Camera ${activity.mCameraLoader.mCurrentCameraId} open: ${params != null}, preview ${params?.previewSize?.width}x${params?.previewSize?.height}, " +
                "picture ${params?.pictureSize?.width}x${params?.pictureSize?.height}, focus ${params?.focusMode}, white balance ${params?.whiteBalance}")
        for (id in listOf(R.id.tv_video, R.id.tv_photo, R.id.tv_square)) {
            val label = activity.findViewById<TextView>(id)
            // Masking with 0xffffff drops the alpha byte, so 0xfff4440e prints as #f4440e.
            println("Mode label ${label.text}: colour #%06x".format(label.currentTextColor and 0xffffff))
        }
        println("Controls shown: flash ${shown(R.id.imv_default_flash)}, timer ${shown(R.id.imv_default_timer_selector)}, " +
                "switch camera ${shown(R.id.imv_switch_camera)}, shutter ${shown(R.id.imv_shot)}, filters ${shown(R.id.imv_filter)}, " +
                "gallery ${shown(R.id.imv_gallery)}, video bar ${shown(R.id.fl_top_video)}, filter list ${activity.findViewById<View>(R.id.rv_filter).layoutParams.height}px high")
    }
}
