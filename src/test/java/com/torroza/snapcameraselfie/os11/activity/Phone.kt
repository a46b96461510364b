package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Stands in for GL rendering, which the host lacks: the "filtered" bitmap is a copy. */
@Implements(GPUImage::class)
class ShadowGPUImage {
    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap, recycle: Boolean): Bitmap =
            bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true).also { if (recycle) bitmap.recycle() }
}

/** A camera whose takePicture keeps the JPEG callback, so a test delivers a real JPEG to it. */
@Implements(Camera::class)
class ShadowJpegCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpegCallback = jpeg
    }

    companion object {
        var jpegCallback: Camera.PictureCallback? = null
    }
}

/** Stands in for MediaStore's provider: images (path, date taken), newest first. */
class MediaProvider : ContentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            MatrixCursor(projection).apply {
                for ((path, date) in images.sortedByDescending { it.second }) addRow(arrayOf(1, path, "BeautyCamera", date, "image/jpeg"))
            }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val images = ArrayList<Pair<String, Long>>()

        /** Registers the provider with no images (the list outlives a test). */
        fun register() {
            images.clear()
            Robolectric.buildContentProvider(MediaProvider::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        }

        /** Writes a 40x30 JPEG in the cache folder and lists it as taken at date; returns its path. */
        fun addImage(name: String, date: Long): String =
                File(Phone.app.cacheDir, name).apply { writeBytes(Phone.jpeg(40, 30)) }.path.also { images.add(it to date) }
    }
}

/** Does the phone's part: camera feature, GLES 2, permissions, cameras with the values a real one lists. */
object Phone {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun prepare(cameras: Int = 1, camera: Boolean = true, vararg permissions: String = arrayOf(Manifest.permission.CAMERA)) {
        ShadowChoreographer.setPaused(true) // animation frames follow the clock, as on a phone
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, camera)
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        for (id in 0 until cameras) {
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply {
                facing = if (id == 0) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
                orientation = if (id == 0) 90 else 270
            })
            val device = Camera.open(id)
            device.parameters.apply {
                set("whitebalance-values", "auto,daylight,twilight")
                set("focus-mode-values", "auto,continuous-picture")
                set("zoom-supported", "true")
                set("max-zoom", "30")
                set("zoom", "0")
                device.parameters = this
            }
            device.release()
        }
    }

    lateinit var controller: ActivityController<MainActivity>

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get().also { settle(it) }
    }

    /** Lets the camera thread and the main looper run, frame by frame, for at least one frame and ms. */
    fun settle(activity: MainActivity, ms: Long = 0) {
        var passed = 0L
        do {
            activity.mCameraLoader.mCameraHandlerThread?.let { shadowOf(it.looper).idle() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            passed += 16
        } while (passed < ms)
        activity.mCameraLoader.mCameraHandlerThread?.let { shadowOf(it.looper).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The drawable resource an ImageView was last given. */
    fun icon(activity: MainActivity, id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /** The filter the preview's GPUImage renders with. */
    fun previewFilter(activity: MainActivity): GPUImageFilter = ReflectionHelpers.getField(activity.mGPUImage, "filter")

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(activity)
    }

    fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Waits (up to 10 s) for work on other threads, letting the main looper run meanwhile. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
