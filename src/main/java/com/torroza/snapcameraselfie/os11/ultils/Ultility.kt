/*
 * Small shared helpers: debug logging under one tag, the screen width in pixels, and a
 * minutes:seconds formatter.
 */
package com.torroza.snapcameraselfie.os11.ultils

import android.content.Context
import android.util.Log

object Ultility {

    fun log(message: String) {
        Log.d("SnapCamera", message)
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** "mm:ss": 61000 gives "01:01". */
    fun getTimeInStr(milliseconds: Int): String {
        // The sub-second part is dropped, and minutes don't wrap, so one hour shows as "60:00".
        val seconds = milliseconds / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
