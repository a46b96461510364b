package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Soft and faded: lowered contrast, a warm cast and a light vignette.
 */
class IFSierraFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = mix(vec3(0.5), rgb, 0.75) + vec3(0.05, 0.03, 0.0);
    rgb *= 1.0 - 0.25 * distance(uv, vec2(0.5));
"""))
