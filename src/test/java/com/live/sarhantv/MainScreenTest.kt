/*
 * Tests the main screen's chrome: which banner slot the "adsManger" value shows, StartAppSDK init
 * on every polling screen, the drawer's link, share and contact items, back handling with an open
 * drawer, the menu's search entry and the update dialog. The drawer links come from the Remote
 * Config values in links, so each item can be matched to one url.
 */
package com.live.sarhantv

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.live.sarhantv.ui.FindSearch
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MainScreenTest : AppTest() {
    /**
     * Each url ends in a distinct letter, so the loop below matches an item to its link by that
     * suffix.
     */
    private val links = """{remoteConfig: {telegram: 'http://localhost/t', facebook: 'http://localhost/f',
        groupe: 'http://localhost/g', website: 'http://localhost/w', paypal: 'http://localhost/p',
        email: 'me@localhost', share: 'watch with us'}}"""

    // Robolectric draws nothing, so the drawer's slide is driven here as drawing would drive it.
    private fun slide(drawer: DrawerLayout) = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Thirty rounds of 20 ms give the drawer's slide 600 ms of main-looper time to settle.
        drawer.computeScroll()
    }

    @Test
    fun adSlotFollowsAdsManger() {
        // Only "on" shows the Banner and hides the AdMob slot; "off" and an empty value do the
        // opposite.
        for ((value, startApp) in listOf("on" to View.VISIBLE, "off" to View.GONE, "" to View.GONE)) {
            data("{remoteConfig: {adsManger: '$value'}}")
            // before the tabs' pages, which hold adView slots of their own, are laid out
            val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
            val admob = main.findViewById<RelativeLayout>(R.id.adView)
            assertEquals(value, startApp, main.findViewById<Banner>(R.id.startapp1).visibility)
            assertEquals(value, if (startApp == View.VISIBLE) View.GONE else View.VISIBLE, admob.visibility)
            // The AdMob slot holds an AdView even while hidden.
            assertTrue(admob.getChildAt(0) is AdView)
        }
    }

    @Test
    fun everyScreenInitsStartAppWithTheConfiguredId() {
        for (screen in screens) {
            // A distinct id per screen shows that each screen's own create set StartAppSDK.appId,
            // not an earlier screen's.
            data("{remoteConfig: {idStarApp: 'id-${screen.simpleName}'}}")
            build(screen).create()
            assertEquals("id-${screen.simpleName}", StartAppSDK.appId)
        }
    }

    @Test
    fun drawerItemsOpenTheirLinksAndCloseTheDrawer() {
        data(links)
        val main = launch(MainActivity::class.java)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        fun select(id: Int): Intent {
            // Opened without animation, so the item handler starts closing from a fully open
            // drawer.
            drawer.openDrawer(GravityCompat.START, false)
            main.onNavigationItemSelected(menu.findItem(id))
            slide(drawer)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            return started()
        }
        for ((id, link) in listOf(R.id.nav_telegram to "t", R.id.nav_pgfb to "f", R.id.nav_groupe to "g",
                R.id.nav_site to "w", R.id.nav_paypal to "p")) {
            val view = select(id)
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("http://localhost/$link", view.dataString)
        }
        // Share and contact go through a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        val share = select(R.id.nav_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("watch with us", share.getStringExtra(Intent.EXTRA_TEXT))
        val mail = select(R.id.nav_contact).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.scheme)
        assertEquals("me@localhost", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun backClosesAnOpenDrawerBeforeLeaving() {
        val main = launch(MainActivity::class.java)
        // Clears any finishing flag left from startup, so only onBackPressed can set it.
        shadowOf(main).resetIsFinishing()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // The first back only closes the drawer; the second, with the drawer closed, finishes the
        // screen.
        main.onBackPressed()
        slide(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsOpensSearch() {
        val main = launch(MainActivity::class.java)
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings))
        opened(FindSearch::class.java)
    }

    @Test
    fun updateDialogOnlyForAnotherPublishedVersion() {
        // No dialog appears for "1.0", so it must equal the versionName that UpdateHelper compares
        // against; "2.0" differs below.
        data("{remoteConfig: {version: '1.0', urlApp: 'http://localhost/new.apk'}}")
        launch(MainActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())

        data("{remoteConfig: {version: '2.0', urlApp: 'http://localhost/new.apk'}}")
        launch(MainActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        // The positive button should start ACTION_VIEW on urlApp; idle() lets the posted work run
        // first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val download = started()
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://localhost/new.apk", download.dataString)
    }
}
