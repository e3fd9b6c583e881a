/*
 * Shows a full-screen interstitial ad whose app id and ad unit id are read from Firebase Remote
 * Config. loadAds must run before show can display anything, because it creates the ad object that
 * show checks and starts it loading.
 */
package com.live.sarhantv.admob

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class AdmobAds(private val context: Context) {

    private lateinit var mInterstitialAd: InterstitialAd

    private fun initApp(appId:String,adsId : String){

        MobileAds.initialize(context,appId)
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = adsId
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Each call builds and loads a new interstitial, replacing any earlier one this object held.
     */
    fun loadAds(){
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        initApp(remoteConfig.getString("appID"), remoteConfig.getString("interstitialID"))
    }

    fun show(){
        // Before loadAds has run initApp, or until the ad finishes loading, show only logs.
        if (::mInterstitialAd.isInitialized && mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("isLoaded", "The interstitial wasn't loaded yet.")
        }
    }
}
