package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Brighter and warmer, with lifted shadows and a soft vignette.
 */
class IFAmaroFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = rgb * 1.1 + vec3(0.06, 0.03, -0.02);
    rgb *= 1.0 - 0.35 * distance(uv, vec2(0.5));
"""))
