package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.widget.ImageView
import com.torroza.snapcameraselfie.os11.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @Test
    fun theNewestImageShowsInTheThumbnailAndTheGallery() {
        MediaProvider.register()
        MediaProvider.addImage("old.jpg", 1000)
        val newest = MediaProvider.addImage("new.jpg", 2000)
        // The spread operator is needed to pass the vararg by name.
        Phone.prepare(permissions = *arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        val activity = Phone.launch()
        // The newest image is chosen by its date, not by the order it was added.
        assertEquals(newest, getLatestImage(Phone.app))
        val thumbnail = activity.findViewById<ImageView>(R.id.imv_gallery)
        Phone.waitFor { thumbnail.drawable != null }
        assertNotNull(thumbnail.drawable)

        Phone.click(activity, R.id.imv_gallery)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        val shown = gallery.findViewById<ImageView>(R.id.imv_gallery_image)
        Phone.waitFor { shown.drawable != null }
        // The 40:30 aspect ratio, to within 0.05, shows the decoded JPEG whatever size Glide loads
        // it at.
        assertEquals(40f / 30, shown.drawable.intrinsicWidth.toFloat() / shown.drawable.intrinsicHeight, 0.05f)
    }

    @Test
    fun withoutReadPermissionNoImageIsLookedUp() {
        MediaProvider.register()
        MediaProvider.addImage("new.jpg", 2000)
        // By default only the camera permission is granted, so the lookup must return "" and the
        // thumbnail stays empty.
        Phone.prepare()
        val activity = Phone.launch()
        assertEquals("", getLatestImage(Phone.app))
        assertNull(activity.findViewById<ImageView>(R.id.imv_gallery).drawable)
    }

    @Test
    fun backPressClosesTheScreenWhenNoRatingPromptTakesIt() {
        Phone.prepare()
        val activity = Phone.launch()
        activity.onBackPressed()
        // With no rating prompt handling it, back finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
