/*
 * Tests the checks that each screen keeps running: an installed app from the listed ones, VPN
 * consent when Remote Config "vpn" is "on", a rooted device when "root" is "on", and the signing
 * certificate, which AppTest sets to one the app refuses. The polling runs on threads whose
 * classes lie in the app package. The tests therefore wait with Thread.sleep and then drain the
 * main looper.
 */
package com.live.sarhantv

import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class GuardsTest : AppTest() {
    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    @Test
    fun aListedAppBringsOneNonCancelableDialogOnEachScreen() {
        install("com.guoshi.httpcanary")
        screens.forEach { build(it).setup() }
        // This waits for the polling threads to post their dialogs, which idle() then runs on the
        // main looper.
        Thread.sleep(2500)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // the ticks after the first stack no more dialogs
        assertEquals(screens.size, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun leavingAScreenEndsItsPolling() {
        data("{remoteConfig: {vpn: 'on'}}")
        screens.forEach { build(it).setup().destroy() }
        val pollers = Thread.getAllStackTraces().keys.filter { it.javaClass.name.startsWith("com.live.sarhantv.") }
        // Gives each poller up to two seconds to end after its screen is destroyed.
        pollers.forEach { it.join(2000) }
        assertEquals(emptyList<Thread>(), pollers.filter { it.isAlive })
    }

    @Test
    fun vpnOnAsksForConsentOnlyWhileNotGiven() {
        data("{remoteConfig: {vpn: 'on'}}")
        // A null prepare result means consent is already given, so no activity may start.
        ShadowVpnService.setPrepareResult(null)
        launch(MainActivity::class.java)
        assertNull(shadowOf(app).nextStartedActivity)

        ShadowVpnService.setPrepareResult(Intent("vpn.consent"))
        launch(MainActivity::class.java)
        assertEquals("vpn.consent", started().action)
    }

    @Test
    fun vpnConsentIsAskedOnceAtATimeOnEachScreen() {
        data("{remoteConfig: {vpn: 'on'}}")
        ShadowVpnService.setPrepareResult(Intent("vpn.consent"))
        // created only: the main screen's tabs, which ask on their own, are not laid out
        screens.forEach { build(it).create() }
        Thread.sleep(2500)
        idle()
        // Drains every started intent. One consent request per screen shows that later ticks did
        // not ask again while the first request was pending.
        assertEquals(screens.size, generateSequence { shadowOf(app).nextStartedActivity }.count { it.action == "vpn.consent" })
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
        // A category exists in the data, yet the adapter holds no items on a rooted device.
        assertEquals(0, tab(main, 0).adapter!!.itemCount)
    }

    @Test
    fun aForeignCertificateIsRefused() {
        for (screen in listOf(SplashActivity::class.java) + screens) {
            ShadowToast.reset()
            // Only create() runs, so the certificate check must finish the screen and show the
            // R.string.imp toast already in onCreate.
            val activity = build(screen).create().get()
            assertTrue(screen.simpleName, activity.isFinishing)
            assertEquals(app.getString(R.string.imp), ShadowToast.getTextOfLatestToast())
        }
    }
}
