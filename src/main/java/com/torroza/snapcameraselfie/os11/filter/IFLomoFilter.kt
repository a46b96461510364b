package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Strong saturation, crushed shadows and a heavy vignette.
 */
class IFLomoFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = mix(vec3(luma), rgb, 1.6);
    rgb = rgb * rgb * (3.0 - 2.0 * rgb);
    rgb *= 1.0 - 0.9 * distance(uv, vec2(0.5));
"""))
