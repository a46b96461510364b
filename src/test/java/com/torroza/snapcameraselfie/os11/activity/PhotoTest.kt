/*
 * Drives capture on MainActivity with ShadowJpegCamera, which keeps the JPEG callback so each test
 * hands over a JPEG it built itself. It then decodes the saved file to check rotation and the
 * square crop. It also covers the timer countdown and its cancel, and the flash options reaching
 * the camera's parameters. Native graphics give real pixel values for the crop checks.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.custom.OptionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJpegCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see where the square crop was taken
class PhotoTest {
    private val activity by lazy { Phone.prepare(); Phone.launch() }
    /**
     * Saved photos are expected in a BeautyCamera folder under the public Pictures directory.
     */
    private val folder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BeautyCamera")

    @Before
    fun noPictureYet() {
        // The callback lives in a companion object, so without this reset one kept from an earlier
        // test would carry into the next.
        ShadowJpegCamera.jpegCallback = null
    }

    /** Delivers the JPEG as the camera would, then waits for the saved file and decodes it. */
    private fun deliver(jpeg: ByteArray): Bitmap {
        ShadowJpegCamera.jpegCallback!!.onPictureTaken(jpeg, activity.mCameraLoader.mCameraInstance)
        // Saving finishes off the main thread, so this waits for a non-empty file; single() then
        // requires exactly one file in the folder.
        Phone.waitFor { folder.listFiles()?.any { it.length() > 0 } == true }
        return BitmapFactory.decodeFile(folder.listFiles()!!.single().path)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun chooseTimer3s() {
        Phone.click(activity, R.id.imv_default_timer_selector)
        Phone.settle(activity, 300)
        // The options must read Off, 3s and 5s, with the first, the current one, in #f4440e.
        assertEquals(listOf("Off", "3s", "5s"), listOf(text(R.id.tv_option1), text(R.id.tv_option2), text(R.id.tv_option3)))
        assertEquals(Color.parseColor("#f4440e"), activity.findViewById<TextView>(R.id.tv_option1).currentTextColor)
        Phone.click(activity, R.id.tv_option2)
        assertEquals("3s", text(R.id.tv_timer_selected))
    }

    @Test
    fun aShotSavesTheRotatedPhotoAndShowsItsThumbnail() {
        Phone.click(activity, R.id.imv_shot)
        assertTrue(activity.isCapturing)
        val photo = deliver(Phone.jpeg(40, 30))
        // The back sensor's 90 degree orientation turns the 40x30 frame into a 30x40 photo.
        assertEquals(30 to 40, photo.width to photo.height)
        assertNotNull(activity.findViewById<ImageView>(R.id.imv_gallery).drawable)
        ShadowJpegCamera.jpegCallback = null
        Phone.click(activity, R.id.imv_shot)
        // A tap right after saving must start no new picture, and within 500 ms capturing must
        // end.
        assertNull(ShadowJpegCamera.jpegCallback)
        Phone.settle(activity, 500)
        assertFalse(activity.isCapturing)
    }

    @Test
    fun inSquareModeThePhotoIsTheCentredSquare() {
        Phone.click(activity, R.id.tv_square)
        Phone.click(activity, R.id.imv_shot)
        // Red and blue 5 px edges at the sides, which the 90 degree turn puts at top and bottom.
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.GREEN)
            drawRect(0f, 0f, 5f, 30f, Paint().apply { color = Color.RED })
            drawRect(35f, 0f, 40f, 30f, Paint().apply { color = Color.BLUE })
        }
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        val photo = deliver(jpeg)
        // After the turn, the 30x40 photo's centred 30x30 square drops 5 px at top and bottom,
        // exactly the red and blue strips.
        assertEquals(30 to 30, photo.width to photo.height)
        // Rows near both cut edges and the middle must be green; the loose thresholds allow for
        // JPEG blur.
        for (y in listOf(3, 15, 26)) photo.getPixel(15, y).let { assertTrue(Color.green(it) > 200 && Color.red(it) < 60 && Color.blue(it) < 60) }
    }

    @Test
    fun theTimerCountsDownOnTheShutterThenShoots() {
        chooseTimer3s()
        Phone.click(activity, R.id.imv_shot)
        // The count shows 3 at once and the shutter switches to its countdown drawable.
        assertEquals("3", text(R.id.tv_countdown))
        assertEquals(R.drawable.camera_shot_countdown_selector, Phone.icon(activity, R.id.imv_shot))
        // The expected timings are "2" by 700 ms, "1" by 1700 ms and the picture by 2700 ms, not
        // before.
        Phone.settle(activity, 700)
        assertEquals("2", text(R.id.tv_countdown))
        Phone.settle(activity, 1000)
        assertEquals("1", text(R.id.tv_countdown))
        assertNull(ShadowJpegCamera.jpegCallback)
        Phone.settle(activity, 1000)
        assertNotNull(ShadowJpegCamera.jpegCallback)
        assertEquals(R.drawable.camera_shot_selector, Phone.icon(activity, R.id.imv_shot))
    }

    @Test
    fun aSecondTapCancelsTheCountdown() {
        chooseTimer3s()
        Phone.click(activity, R.id.imv_shot)
        Phone.settle(activity, 700)
        Phone.click(activity, R.id.imv_shot)
        // After a cancel, 5 seconds pass with no picture, the time left is 0, the text is empty
        // and the icon is back to normal.
        Phone.settle(activity, 5000)
        assertNull(ShadowJpegCamera.jpegCallback)
        assertEquals(0, activity.timeLeftToCapture)
        assertEquals("", text(R.id.tv_countdown))
        assertEquals(R.drawable.camera_shot_selector, Phone.icon(activity, R.id.imv_shot))
        Phone.click(activity, R.id.imv_shot)
        // The 3s choice stays, so the next tap starts counting from 3 again.
        assertEquals("3", text(R.id.tv_countdown))
    }

    @Test
    fun flashOptionsSetTheCamerasFlashMode() {
        val options = activity.findViewById<OptionView>(R.id.option_view)
        Phone.click(activity, R.id.imv_default_flash)
        assertEquals(listOf("Auto", "On", "Off"), listOf(text(R.id.tv_option1), text(R.id.tv_option2), text(R.id.tv_option3)))
        Phone.click(activity, R.id.tv_option2)
        // Choosing an option sets the camera's flash mode and the button icon, and hides the
        // options at once.
        assertEquals("on", activity.mCameraLoader.mCameraInstance!!.parameters.flashMode)
        assertEquals(R.drawable.ic_flash_on, Phone.icon(activity, R.id.imv_default_flash))
        assertFalse(options.isShow)
        // Each 300 ms settle lets the option view's animation finish before the next click.
        Phone.settle(activity, 300)
        Phone.click(activity, R.id.imv_default_flash)
        Phone.click(activity, R.id.tv_option3)
        assertEquals("off", activity.mCameraLoader.mCameraInstance!!.parameters.flashMode)
        Phone.settle(activity, 300)
        Phone.click(activity, R.id.imv_default_flash)
        Phone.settle(activity, 300)
        Phone.click(activity, R.id.imv_close)
        Phone.settle(activity, 300)
        // The close button takes the option view fully out of layout, to GONE rather than
        // INVISIBLE.
        assertEquals(View.GONE, options.visibility)
    }
}
