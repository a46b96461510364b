package com.torroza.snapcameraselfie.os11.filter

/**
 * The fragment shader every IF filter shares: the pixel's colour is read into rgb (with uv as its
 * texture coordinate), the filter's body changes rgb, and the result keeps the pixel's alpha.
 */
internal fun ifFragmentShader(body: String): String = """
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

void main() {
    highp vec2 uv = textureCoordinate;
    lowp vec4 color = texture2D(inputImageTexture, uv);
    mediump vec3 rgb = color.rgb;
    mediump float luma = dot(rgb, vec3(0.299, 0.587, 0.114));
    $body
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
"""
