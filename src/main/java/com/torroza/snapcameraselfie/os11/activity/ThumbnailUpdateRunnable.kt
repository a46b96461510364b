/*
 * Sets the given bitmap on the activity's gallery image view; Android allows this view change only
 * on the UI thread.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.graphics.Bitmap
import com.makeramen.roundedimageview.RoundedImageView
import com.torroza.snapcameraselfie.os11.R

internal class ThumbnailUpdateRunnable(private val owner: TakePhotoPictureCallback, private val filterThumbBmp: Bitmap) : Runnable {
    override fun run() {
        owner.activity.findViewById<RoundedImageView>(R.id.imv_gallery).setImageBitmap(filterThumbBmp)
    }
}
