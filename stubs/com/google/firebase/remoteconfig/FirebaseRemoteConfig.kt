// Stand-in for Firebase Remote Config (not served here): the values are those of "remoteConfig"
// in the data file (com.google.firebase.firebaseData); a key without a value reads as "".
package com.google.firebase.remoteconfig

import com.google.firebase.firebaseData

class FirebaseRemoteConfig private constructor() {

    fun getString(key: String): String = firebaseData("remoteConfig").optString(key, "")

    fun getValue(key: String) = FirebaseRemoteConfigValue(getString(key))

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigValue internal constructor(private val value: String) {
    fun asString() = value
}
