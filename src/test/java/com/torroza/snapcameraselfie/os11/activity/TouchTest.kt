/*
 * Drives MainActivity with synthetic touches on its FocusView. Horizontal swipes step between
 * modes, taps on mode labels slide the label strip and size the square-mode bars, a two-finger
 * spread zooms up to the camera's limit, and a tap sets focus and metering areas until the
 * autofocus callback clears them. touch builds one MotionEvent with a pointer for each x,
 * dispatches it, then settles 10 ms.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.os.SystemClock
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.custom.FocusView
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TouchTest {
    /**
     * Lazy, so the first use in a test prepares and launches; JUnit creates a new instance for
     * each test, so no screen carries over.
     */
    private val activity by lazy { Phone.prepare(); Phone.launch() }
    private val focusView by lazy { activity.findViewById<FocusView>(R.id.focusView) }

    /** One event with a pointer at each of the given x positions (all at y 200). */
    private fun touch(action: Int, vararg xs: Float) {
        val properties = Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = 200f } }
        val time = SystemClock.uptimeMillis()
        // The arguments after the coords are meta state and button state (0, 0), x and y precision
        // (1f, 1f), then device id, edge flags, source and flags (all 0).
        focusView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        Phone.settle(activity, 10)
    }

    private fun swipe(fromX: Float, toX: Float) {
        touch(MotionEvent.ACTION_DOWN, fromX)
        touch(MotionEvent.ACTION_UP, toX)
        // The 700 ms after the lift gives the mode change time to finish before the next swipe or
        // assert.
        Phone.settle(activity, 700)
    }

    @Test
    fun swipesChangeModeButNotWhileTheFilterListIsOpen() {
        // A right-to-left drag (250 to 50) goes from photo to square; the two left-to-right drags
        // then go square to photo to video.
        swipe(250f, 50f)
        assertEquals(CameraMode.SQUARE_MODE, activity.cameraMode)
        swipe(50f, 250f)
        swipe(50f, 250f)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
        Phone.click(activity, R.id.imv_filter)
        // Once the filter button has opened the list, the same swipe leaves the mode unchanged.
        swipe(250f, 50f)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    fun modeTapsSlideTheStripAndSizeTheSquareBars() {
        val strip = activity.findViewById<View>(R.id.ll_camera_mode_container)
        val labelWidth = activity.findViewById<View>(R.id.tv_photo).width.toFloat()
        Phone.click(activity, R.id.tv_square)
        Phone.settle(activity, 300)
        // Square is one label to the right of photo, so the strip moves left by one label width;
        // video is one label to the left, which gives +labelWidth below.
        assertEquals(-labelWidth, strip.translationX)
        assertEquals(Color.parseColor("#f4440e"), activity.findViewById<TextView>(R.id.tv_square).currentTextColor)
        // The space for the bars is the root height minus the top and bottom containers and a
        // 320px square (w320dp at Robolectric's default mdpi density); each bar gets half, so 201
        // px left gives 100 px each.
        val free = activity.findViewById<View>(R.id.fl_rootview_container).height - activity.findViewById<View>(R.id.fl_top_container).height -
                activity.findViewById<View>(R.id.ll_bottom_container).height - 320
        assertTrue(free > 0)
        for (bar in listOf(R.id.square_top_view, R.id.square_bottom_view)) assertEquals(free / 2, activity.findViewById<View>(bar).height)
        Phone.click(activity, R.id.tv_video)
        Phone.settle(activity, 300)
        assertEquals(labelWidth to 0, strip.translationX to activity.findViewById<View>(R.id.square_top_view).height)
    }

    @Test
    fun pinchZoomsWithinTheCamerasRange() {
        touch(MotionEvent.ACTION_DOWN, 60f)
        // The second finger goes down as pointer index 1, packed into the action by shifting it by
        // ACTION_POINTER_INDEX_SHIFT; the three moves then widen the gap from 200 px to 260 px.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60f, 260f)
        touch(MotionEvent.ACTION_MOVE, 50f, 270f)
        touch(MotionEvent.ACTION_MOVE, 40f, 280f)
        touch(MotionEvent.ACTION_MOVE, 30f, 290f)
        val zoom = activity.mCameraLoader.mCameraInstance!!.parameters.zoom
        // A small spread puts the zoom strictly between 0 and 30.
        assert(zoom in 1..29) { "zoom $zoom" }
        // Ten more moves widen the gap by 40 px each, up to 660 px, and the zoom stops at 30.
        for (spread in 1..10) touch(MotionEvent.ACTION_MOVE, 40f - spread * 20, 280f + spread * 20)
        assertEquals(30, activity.mCameraLoader.mCameraInstance!!.parameters.zoom)
    }

    @Test
    fun tapFocusesThereUntilTheCameraReportsBack() {
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        val camera = activity.mCameraLoader.mCameraInstance!!
        assertEquals(1 to 1, camera.parameters.focusAreas.size to camera.parameters.meteringAreas.size)
        assertEquals("auto", camera.parameters.focusMode)
        assertNotNull(focusView.getCurrentFocusRect())
        // A tap at x 100 centres the focus rect there; a successful autofocus callback clears it
        // and restores continuous focus.
        assertEquals(100, focusView.getCurrentFocusRect()!!.centerX())
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        assertNull(focusView.getCurrentFocusRect())
        assertEquals("continuous-picture", camera.parameters.focusMode)
    }
}
