/*
 * Turns touches on the preview into swipe, pinch-zoom and tap-to-focus callbacks on a
 * SwipeListener, and draws a focus rectangle that the caller sets and clears. Every event goes to
 * the scale detector first. The down, pointer-down and up cases then decide between a swipe and a
 * tap. A pinch reads zoom limits from the camera loader's camera, so setCameraLoader must come
 * first or pinches are refused. The view never changes the camera itself; it reports levels and
 * rectangles, and onAutoFocusBegin and onAutoFocusComplete show and hide the mark.
 */
package com.torroza.snapcameraselfie.os11.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import com.torroza.snapcameraselfie.os11.activity.MainActivity

/**
 * Laid over the preview: a horizontal swipe changes mode, a pinch zooms, a tap focuses there. It
 * draws the focus mark while a focus runs.
 */
class FocusView : View {
    /**
     * Read only for its camera's zoom parameters; while it is null, onScaleBegin refuses every
     * pinch.
     */
    private var cameraLoader: MainActivity.CameraLoader? = null
    private var swipeListener: SwipeListener? = null
    /**
     * A copy of the rectangle passed to onAutoFocusBegin, so later changes by the caller don't
     * move the drawn mark; null draws nothing.
     */
    private var currentFocusRect: Rect? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    /**
     * Set when a second finger lands, so lifting the last finger after a pinch counts as neither a
     * swipe nor a tap.
     */
    private var multiTouch = false
    private var zoomAtStart = 0
    private var maxZoom = 0
    /**
     * The product of every scale factor since the pinch began; 1 means the fingers are back at
     * their starting spread.
     */
    private var pinchScale = 1f
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /** The camera's zoom is read once a pinch; without zoom the pinch is not taken. */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            val parameters = cameraLoader?.mCameraInstance?.parameters ?: return false
            if (!parameters.isZoomSupported) return false
            zoomAtStart = parameters.zoom
            maxZoom = parameters.maxZoom
            pinchScale = 1f
            return true
        }

        /** The zoom at the pinch's start moves by the pinch's scale times the zoom range. */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            pinchScale *= detector.scaleFactor
            // For example, a start zoom of 10 with max 30 and a pinch to 1.5 gives 10 + 0.5 * 30 =
            // 25; closing to 0.5 gives -5, which is clamped to 0.
            val level = Math.round(zoomAtStart + (pinchScale - 1) * maxZoom)
            swipeListener?.onScale(level.coerceIn(0, maxZoom))
            return true
        }
    })

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun setCameraLoader(cameraLoader: MainActivity.CameraLoader) {
        this.cameraLoader = cameraLoader
    }

    fun setSwipeListener(swipeListener: SwipeListener) {
        this.swipeListener = swipeListener
    }

    fun getCurrentFocusRect(): Rect? = currentFocusRect

    fun onAutoFocusBegin(rect: Rect) {
        currentFocusRect = Rect(rect)
        invalidate()
    }

    fun onAutoFocusComplete() {
        currentFocusRect = null
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // It gets every event, including the ones handled below, so it sees the second finger
        // arrive and leave.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                multiTouch = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> multiTouch = true
            MotionEvent.ACTION_UP -> if (!multiTouch) {
                val dx = event.x - downX
                val dy = event.y - downY
                // On a 1080 px wide view a swipe needs more than 135 px sideways, and more
                // sideways than vertical; a move between the touch slop and that distance is
                // ignored.
                if (Math.abs(dx) > width / 8 && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) swipeListener?.onSwipeLeft() else swipeListener?.onSwipeRight()
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    // The focus square is a fifth of the shorter side and the metering square is
                    // half as large again: a 1080x1920 view gives 216 and 324.
                    val side = Math.min(width, height) / 5
                    swipeListener?.onManualFocus(squareAt(event.x, event.y, side), squareAt(event.x, event.y, side * 3 / 2))
                }
            }
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    /** A square of the given side centred on (x, y), moved as needed to lie inside the view. */
    private fun squareAt(x: Float, y: Float, side: Int): Rect {
        // A tap at x = 10 with side 216 gives -98, clamped to 0. The upper bound is floored at 0,
        // so coerceIn never gets a maximum below its minimum.
        val left = (x.toInt() - side / 2).coerceIn(0, Math.max(0, width - side))
        val top = (y.toInt() - side / 2).coerceIn(0, Math.max(0, height - side))
        return Rect(left, top, left + side, top + side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        currentFocusRect?.let { canvas.drawRect(it, paint) }
    }

    interface SwipeListener {
        fun onSwipeLeft()
        fun onSwipeRight()
        fun onScale(zoomLevel: Int)
        fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect)
    }
}
