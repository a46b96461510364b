package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Saturated and contrasty, with a golden tint and a vignette.
 */
class IFHefeFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = mix(vec3(luma), rgb, 1.4);
    rgb = (rgb - 0.5) * 1.2 + 0.5 + vec3(0.04, 0.02, -0.04);
    rgb *= 1.0 - 0.4 * distance(uv, vec2(0.5));
"""))
