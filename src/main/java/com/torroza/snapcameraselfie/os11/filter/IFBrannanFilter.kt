package com.torroza.snapcameraselfie.os11.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * High contrast with a yellow-green metallic tint.
 */
class IFBrannanFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, ifFragmentShader("""
    rgb = (rgb - 0.5) * 1.35 + 0.5;
    rgb *= vec3(1.05, 1.02, 0.8);
"""))
