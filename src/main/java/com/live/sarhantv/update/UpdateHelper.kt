/*
 * Checks once whether Remote Config holds an app version other than the installed versionName and,
 * if so, passes the configured "urlApp" to the listener. with() builds the helper, and
 * onUpdateCheck() chains the listener before check().
 */
package com.live.sarhantv.update

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Compares Remote Config's "version" with the installed versionName and hands "urlApp" to the
 * listener when a different version is published.
 */
class UpdateHelper(private val context: Context) {

    private var listener: onUpdateCheckListener? = null

    interface onUpdateCheckListener {
        fun onUpdateCheckListener(urlApp: String?)
    }

    fun onUpdateCheck(onUpdateCheckListener: onUpdateCheckListener): UpdateHelper {
        listener = onUpdateCheckListener
        return this
    }

    fun check() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val version = remoteConfig.getString("version")
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // An empty "version" or an equal one calls nothing; for example "2.0" against an installed
        // "1.0" calls the listener, if one was set.
        if (version.isNotEmpty() && version != appVersion) {
            listener?.onUpdateCheckListener(remoteConfig.getString("urlApp"))
        }
    }

    companion object {
        fun with(context: Context) = UpdateHelper(context)
    }
}
