/*
 * Checks that AdmobAds.show() logs under the "isLoaded" tag only when loadAds() has not run first,
 * with the app and interstitial ids taken from Remote Config.
 */
package com.live.sarhantv

import com.live.sarhantv.admob.AdmobAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AdmobAdsTest : AppTest() {
    @Test
    fun showAfterLoadAdsFindsALoadedInterstitial() {
        data("{remoteConfig: {appID: 'app', interstitialID: 'unit'}}")
        val ads = AdmobAds(app)
        ads.loadAds()
        ads.show()
        assertTrue(ShadowLog.getLogsForTag("isLoaded").isEmpty())
    }

    @Test
    fun showBeforeLoadAdsOnlyLogs() {
        AdmobAds(app).show()
        assertEquals(1, ShadowLog.getLogsForTag("isLoaded").size)
    }
}
