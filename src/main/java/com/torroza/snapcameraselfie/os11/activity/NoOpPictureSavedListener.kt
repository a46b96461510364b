/*
 * Picture-saved listener that ignores the callback, for saves needing no follow-up.
 */
package com.torroza.snapcameraselfie.os11.activity

import android.net.Uri
import jp.co.cyberagent.android.gpuimage.GPUImage

internal object NoOpPictureSavedListener : GPUImage.OnPictureSavedListener {
    override fun onPictureSaved(uri: Uri?) {
    }
}
