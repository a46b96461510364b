/*
 * Enumerates three camera modes: video, photo and square.
 */
package com.torroza.snapcameraselfie.os11.enum_

enum class CameraMode {
    /**
     * Declaration order sets ordinals, so VIDEO_MODE is 0.
     */
    VIDEO_MODE,
    PHOTO_MODE,
    SQUARE_MODE,
}
