// Plain stand-in for the rating SDK's prompt (not served by any registry): it shows nothing, so
// showRate() returns false and the back press goes on.
package com.google.firebase.driver

import android.app.Activity

class RateDialog private constructor(private val activity: Activity) {

    fun showRate(): Boolean = false

    companion object {
        fun build(activity: Activity) = RateDialog(activity)
    }
}
