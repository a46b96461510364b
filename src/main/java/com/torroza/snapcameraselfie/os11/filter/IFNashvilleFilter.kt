package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * A faded pink and cream cast with lifted blacks.
 */
class IFNashvilleFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = rgb * vec3(0.9, 0.85, 0.75) + vec3(0.14, 0.06, 0.12);
"""))
