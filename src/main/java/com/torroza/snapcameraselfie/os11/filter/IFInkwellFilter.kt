package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Black and white with a little more contrast.
 */
class IFInkwellFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = vec3((luma - 0.5) * 1.15 + 0.5);
"""))
