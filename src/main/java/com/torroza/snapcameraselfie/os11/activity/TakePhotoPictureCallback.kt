/*
 * Handles the JPEG from takePicture: decodes it, turns it upright and, in square mode, crops it to
 * a centered square. A second, downsampled decode of the same bytes gets the same rotation and
 * crop, has the current filter applied, and is posted to the UI thread as the gallery thumbnail.
 * The preview and continuous or auto focus are restarted, ResetCapturingRunnable is scheduled 500
 * ms later, and the full-size bitmap is saved with the current filter. Mode, filter index and
 * camera are read from MainActivity when the callback runs.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Environment
import android.os.Handler

import com.makeramen.roundedimageview.RoundedImageView
import com.torroza.snapcameraselfie.os11.R
import com.torroza.snapcameraselfie.os11.enum_.CameraMode
import com.torroza.snapcameraselfie.os11.ultils.Ultility

import java.io.File

import jp.co.cyberagent.android.gpuimage.GPUImage

class TakePhotoPictureCallback(val activity: MainActivity, private var rotation: Int) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray, camera: Camera) {
        activity.runOnUiThread(ShutterSoundRunnable)

        var bmp = BitmapFactory.decodeByteArray(data, 0, data.size)
        // The final angle is the shutter-time rotation minus 90 plus the display orientation from
        // mCameraHelper. Example: 180 with a display orientation of 90 stays 180. A result of 0
        // skips the rotate.
        rotation -= 90
        rotation += activity.mCameraHelper!!
                .getCameraDisplayOrientation(activity, activity.mCameraLoader!!.mCurrentCameraId)

        if (rotation != 0) { //rotate the bmp
            val srcBmp = bmp
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            // The rotated copy replaces bmp, and the source is recycled at once to free the
            // full-size decode.
            bmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.width, srcBmp.height, matrix, false)
            srcBmp.recycle()
        }

        if (activity.cameraMode == CameraMode.SQUARE_MODE) {
            // The crop keeps the centered square of the shorter side. Example: a 3000 x 4000
            // portrait gives size 3000 and cropY (4000 - 3000) / 2 = 500.
            val size = if (bmp.width < bmp.height) bmp.width else bmp.height
            if (bmp.width != bmp.height) { //crop the image to a centered square
                if (bmp.width < bmp.height) { //port photo
                    val cropY = (bmp.height - bmp.width) / 2
                    val originBmp = bmp
                    bmp = Bitmap.createBitmap(originBmp, 0, cropY, size, size)
                    originBmp.recycle()
                } else {
                    val cropX = (bmp.width - bmp.height) / 2
                    val originBmp = bmp
                    bmp = Bitmap.createBitmap(originBmp, cropX, 0, size, size)
                    originBmp.recycle()
                }
            }
        }

        // rotate to make the thumbnail later ----------------------------------------------
        var scale = 1

        // Finds a power-of-two inSampleSize while both halves stay at least the gallery view size.
        // Example: a 3000-wide, 4000-high photo with a 100 x 100 view gives halves 2000 and 1500,
        // and scale doubles to 16, where 1500 / 16 = 93 drops below 100. The scale != 0 test ends
        // the loop if doubling overflows to 0, and an inSampleSize of 1 or less decodes at full
        // size.
        if (bmp.height > activity.findViewById<RoundedImageView>(R.id.imv_gallery).width || bmp.width > activity.findViewById<RoundedImageView>(R.id.imv_gallery).height) {
            val halfHeight = bmp.height / 2
            val halfWidth = bmp.width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (scale != 0 && halfHeight / scale >= activity.findViewById<RoundedImageView>(R.id.imv_gallery).height &&
                    halfWidth / scale >= activity.findViewById<RoundedImageView>(R.id.imv_gallery).width) {
                scale *= 2
            }
        }

        //this bitmap would be used to load the gallery.
        val option = BitmapFactory.Options()
        option.inSampleSize = scale
        // Decoded from the original bytes rather than from bmp, so it has neither the rotation nor
        // the crop; both are applied again below.
        var bitmapToGallery = BitmapFactory.decodeByteArray(data, 0, data.size, option)

        if (rotation != 0) { //rotate the bmp
            val srcBmp = bitmapToGallery
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            bitmapToGallery = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.width, srcBmp.height, matrix, false)
            srcBmp.recycle()
        }
        // In square mode the thumbnail is cropped to the same centered square as the saved photo.
        if (activity.cameraMode == CameraMode.SQUARE_MODE && bitmapToGallery.width != bitmapToGallery.height) {
            val side = Math.min(bitmapToGallery.width, bitmapToGallery.height)
            val srcBmp = bitmapToGallery
            bitmapToGallery = Bitmap.createBitmap(srcBmp, (srcBmp.width - side) / 2, (srcBmp.height - side) / 2, side, side)
            srcBmp.recycle()
        }
        // end rotate thumbnail -- -------------------------------------------------------------------

        //BEGIN create the thumnail
        val gpuImage = GPUImage(activity.baseContext)
        gpuImage.setFilter(getFilterFromFilterList(activity.baseContext, activity.mFilterIndex))
        // The thumbnail uses its own GPUImage instance, separate from the live preview's.
        val filterThumbBmp = gpuImage.getBitmapWithFilterApplied(bitmapToGallery)
        if (!bitmapToGallery.isRecycled)
            bitmapToGallery.recycle()

        activity.runOnUiThread(ThumbnailUpdateRunnable(this, filterThumbBmp))

        //restart camera preview when take picture success
        activity.mCameraLoader!!.mCameraInstance?.cancelAutoFocus()
        // takePicture stopped the preview, so it is restarted here. The focus mode then goes back
        // to continuous picture focus, or to auto when continuous is not offered.
        activity.mCameraLoader!!.startCameraPreview()

        //continuous Auto focus
        val param = activity.mCameraLoader!!.mCameraInstance?.parameters!!

        if(param.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
            param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (param.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            param.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        activity.mCameraLoader!!.mCameraInstance?.parameters = param

        //run after 0.5 second
        Handler().postDelayed(ResetCapturingRunnable(this) , 500)

        Ultility.log("capture bmp width = " + bmp.width + " - " + bmp.height)

        //save image to external storage
        val fileName = (System.currentTimeMillis()).toString() + ".jpg"
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File(path, activity.CAMERA_DIR + "/" + fileName)
        // image is used only to create the folder. saveToPictures writes the file itself, applying
        // the current filter to the full-size bitmap.
        image.parentFile.mkdirs()
        val gpuImageExportFile = GPUImage(activity.baseContext)
        gpuImageExportFile.setFilter(getFilterFromFilterList(activity.baseContext, activity.mFilterIndex))
        gpuImageExportFile.saveToPictures(bmp, activity.CAMERA_DIR,fileName, NoOpPictureSavedListener)


    }
}
