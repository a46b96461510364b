package com.torroza.snapcameraselfie.os11.ultils

import android.hardware.Camera

object CameraUltils {

    class CameraSizes(val previewSize: Camera.Size, val pictureSize: Camera.Size)

    /**
     * The largest picture size by area, and the largest preview size of the same aspect ratio
     * (within 0.05); when no preview size has that ratio, the largest preview size.
     */
    fun determinSize(parameters: Camera.Parameters): CameraSizes {
        val pictureSize = parameters.supportedPictureSizes.maxBy { it.width * it.height }
        val ratio = pictureSize.width.toFloat() / pictureSize.height
        val previewSizes = parameters.supportedPreviewSizes.sortedByDescending { it.width * it.height }
        val previewSize = previewSizes.firstOrNull { Math.abs(it.width.toFloat() / it.height - ratio) <= 0.05f }
                ?: previewSizes.first()
        return CameraSizes(previewSize, pictureSize)
    }
}
