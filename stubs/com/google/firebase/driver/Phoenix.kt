// Plain stand-in for the ad SDK's entry point (not served by any registry): it shows no ads.
package com.google.firebase.driver

import android.app.Activity

object Phoenix {
    fun Init(activity: Activity) {
    }
}
