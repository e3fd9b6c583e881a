// Stand-in for the StartApp SDK, an ad service not served here: the calls do nothing.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    fun init(context: Context, appId: String) {}
}

object StartAppAd {
    fun disableSplash() {}
}
