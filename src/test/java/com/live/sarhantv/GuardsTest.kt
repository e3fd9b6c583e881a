package com.live.sarhantv

import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import com.live.sarhantv.ui.ChannelsActivity
import com.live.sarhantv.ui.FindSearch
import com.live.sarhantv.ui.LiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class GuardsTest : AppTest() {
    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    @Test
    fun aListedAppBringsANonCancelableDialog() {
        install("com.guoshi.httpcanary")
        launch(MainActivity::class.java)
        Thread.sleep(1500)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun vpnOnAsksForConsentOnlyWhileNotGiven() {
        data("{remoteConfig: {vpn: 'on'}}")
        ShadowVpnService.setPrepareResult(null)
        launch(MainActivity::class.java)
        assertNull(shadowOf(app).nextStartedActivity)

        ShadowVpnService.setPrepareResult(Intent("vpn.consent"))
        launch(MainActivity::class.java)
        assertEquals("vpn.consent", started().action)
    }

    @Test
    fun rootOnStopsARootedDevice() {
        data("{remoteConfig: {root: 'on'}, firestore: {cccaaattteeegooory: {a: {id: '1', name: 'Sport'}}}}")
        install("eu.chainfire.supersu")
        val main = launch(MainActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("Your device is rooted. you can not use this app into rooted device.",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(0, tab(main, 0).adapter!!.itemCount)
    }

    @Test
    fun aForeignCertificateIsRefused() {
        val key = Intent().putExtra("key", "k")
        for (screen in listOf(SplashActivity::class.java, MainActivity::class.java, FindSearch::class.java,
                ChannelsActivity::class.java, LiveActivity::class.java)) {
            ShadowToast.reset()
            val activity = Robolectric.buildActivity(screen, Intent(key).setClass(app, screen)).create().get()
            assertTrue(screen.simpleName, activity.isFinishing)
            assertEquals(app.getString(R.string.imp), ShadowToast.getTextOfLatestToast())
        }
    }
}
