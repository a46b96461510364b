// Plain stand-in for the ad SDK's entry point (not served by any registry): it shows no ads.
package com.google.firebase.driver

import android.app.Activity
import android.util.Log

object Phoenix {
    fun Init(activity: Activity) {
        Log.d("Phoenix", "ad SDK stand-in: no ads for ${activity.javaClass.simpleName}")
    }
}
