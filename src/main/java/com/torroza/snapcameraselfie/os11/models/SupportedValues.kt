package com.torroza.snapcameraselfie.os11.models

/**
 * The values a camera lists for one setting, and the one chosen among them.
 */
data class SupportedValues(val values: List<String>, val selected: String)
