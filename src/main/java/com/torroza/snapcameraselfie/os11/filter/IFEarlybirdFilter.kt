package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Faded sepia warmth with a dark vignette.
 */
class IFEarlybirdFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = mix(rgb, vec3(luma) * vec3(1.2, 1.0, 0.75), 0.6) + vec3(0.05, 0.02, 0.0);
    rgb *= 1.0 - 0.6 * distance(uv, vec2(0.5));
"""))
