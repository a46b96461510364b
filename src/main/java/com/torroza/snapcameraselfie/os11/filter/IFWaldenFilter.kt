package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Bright and washed out, with a pale yellow-blue tint.
 */
class IFWaldenFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = mix(vec3(luma), rgb, 0.8) * 1.1 + vec3(0.06, 0.05, 0.08);
"""))
