package com.torroza.snapcameraselfie.os11.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.provider.MediaStore
import android.support.v4.content.ContextCompat

import com.torroza.snapcameraselfie.os11.filter.IFAmaroFilter
import com.torroza.snapcameraselfie.os11.filter.IFBrannanFilter
import com.torroza.snapcameraselfie.os11.filter.IFEarlybirdFilter
import com.torroza.snapcameraselfie.os11.filter.IFHefeFilter
import com.torroza.snapcameraselfie.os11.filter.IFLomoFilter
import com.torroza.snapcameraselfie.os11.filter.IFNashvilleFilter
import com.torroza.snapcameraselfie.os11.filter.IFSierraFilter
import com.torroza.snapcameraselfie.os11.filter.IFWaldenFilter
import com.torroza.snapcameraselfie.os11.models.SupportedValues

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter

/**
 * TIMER_LEFT and TIMER_LEFT_TEXT are matched by index: 0 is "Off", 3 is "3s", 5 is "5s".
 */
val TIMER_LEFT = arrayOf(0, 3, 5)
val TIMER_LEFT_TEXT = arrayOf("Off", "3s" , "5s")//show text camera timer and flash mode.
val FLASH_TEXT = arrayOf("Auto", "On", "Off")

/**
 * Check if this devices has a camera
 */
fun checkCameraHardware(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
}

/**
 * Returns "" when read permission is missing or when no image is found.
 */
fun getLatestImage(context: Context): String {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return ""
    } else {
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.MIME_TYPE)
        val cursor = context.contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Which columns to return
                        projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC")

        var galleryImageUrl = ""

        if (cursor.moveToFirst()) {
            // Column 1 is DATA, the file path, because of the projection order. The first row is
            // the newest by DATE_TAKEN.
            galleryImageUrl = cursor.getString(1)
        }
        cursor.close()
        return galleryImageUrl
    }

}

fun getFilterFromFilterList(context: Context, filterIndex:Int): GPUImageFilter? {
    // The list is rebuilt on every call, so each caller gets its own filter instance. Index 0
    // applies no effect.
    val filterList = arrayListOf(
            MainActivity.FilterEntity("None", null, GPUImageFilter()),

            MainActivity.FilterEntity("Vignette", null, GPUImageVignetteFilter(PointF(0.5f, 0.5f),
                    floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
            MainActivity.FilterEntity("Gray scale", null, GPUImageGrayscaleFilter()),
            MainActivity.FilterEntity("Amaro", null, IFAmaroFilter(context)),
            MainActivity.FilterEntity("Brannan", null, IFBrannanFilter(context)),
            MainActivity.FilterEntity("Sierra", null, IFSierraFilter(context)),
            MainActivity.FilterEntity("Earlybird", null, IFEarlybirdFilter(context)),
            MainActivity.FilterEntity("Hefe", null, IFHefeFilter(context)),
            MainActivity.FilterEntity("Lomo", null, IFLomoFilter(context)),
            MainActivity.FilterEntity("Nashville", null, IFNashvilleFilter(context)),
            MainActivity.FilterEntity("Start", null, GPUImageColorInvertFilter()),
            MainActivity.FilterEntity("Walden", null, IFWaldenFilter(context)),
            MainActivity.FilterEntity("Sepia", null, GPUImageSepiaFilter()),
            MainActivity.FilterEntity("Distortion", null, GPUImageBulgeDistortionFilter()),
            MainActivity.FilterEntity("Toon", null, GPUImageToonFilter()),
            MainActivity.FilterEntity("Sketch", null, GPUImageSketchFilter()),
            MainActivity.FilterEntity("Dilation", null, GPUImageDilationFilter()),
            MainActivity.FilterEntity("Invert", null, GPUImageColorInvertFilter())
    )
    // filterIndex must be in 0..17. Any other value throws IndexOutOfBoundsException.
    return filterList[filterIndex].filterType//get choosen filter
}

fun checkModeIsSupported(values: List<String>?, value: String, default_value: String): SupportedValues? {
    // Null, or a list with one entry or none, yields null, so a lone option is not offered as a
    // choice.
    return if (values != null && values.size > 1) {
        // The requested value is used first, then default_value, then the first supported entry.
        val modeSelected = if (values.contains(value)) value
        else if (values.contains(default_value))
            default_value
        else values[0]
        return SupportedValues(values, modeSelected)
    } else null

}
