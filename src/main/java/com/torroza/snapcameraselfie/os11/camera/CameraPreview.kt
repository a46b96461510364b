/*
 * A GLTextureView subclass that adds only constructors, so it can be created in code or inflated
 * from layout XML.
 */
package com.torroza.snapcameraselfie.os11.camera

import android.content.Context
import android.util.AttributeSet
import jp.co.cyberagent.android.gpuimage.GLTextureView

class CameraPreview : GLTextureView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
}
