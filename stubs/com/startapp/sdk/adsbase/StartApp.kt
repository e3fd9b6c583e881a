// Stand-in for the StartApp SDK, an ad service not served here: init keeps the app id it is
// given, and the other calls do nothing.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    var appId: String? = null
        private set

    fun init(context: Context, appId: String) {
        this.appId = appId
    }
}

object StartAppAd {
    fun disableSplash() {}
}
