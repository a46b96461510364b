package com.torroza.snapcameraselfie.os11.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.torroza.snapcameraselfie.os11.R

/**
 * Shows the newest image; stays empty when there is none or read permission is missing.
 */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        val latestImage = getLatestImage(baseContext)
        if (latestImage != "") {
            Glide.with(this)
                    .load(latestImage)
                    .into(findViewById<ImageView>(R.id.imv_gallery_image))
        }
    }
}
