/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a tabbed pager, an ad banner
 * picked by a remote setting, and an update check. onCreate also starts once-a-second polling
 * threads that post their work back to the UI thread. One shows a blocking dialog for each listed
 * package found installed. The other, when enabled remotely, keeps requesting VPN consent. The
 * pollers list, the warned set and the vpnAsked flag are the state these threads share with the
 * lifecycle and result callbacks, and onDestroy interrupts every poller. Drawer items open links,
 * mail or a share sheet built from remote config values, and a signing-certificate check closes
 * the screen when it does not match.
 */
package com.live.sarhantv

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.fragemnt.SectionsPagerAdapter
import com.live.sarhantv.ui.FindSearch
import com.live.sarhantv.update.UpdateHelper
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    UpdateHelper.onUpdateCheckListener {

    // The polling threads, interrupted when the screen is destroyed.
    private val pollers = ArrayList<Thread>()
    // The listed packages whose dialog is already on screen.
    private val warned = HashSet<String>()
    // A consent screen is open; the next one waits for its result.
    private var vpnAsked = false

    // Builds the whole screen in one pass. It sets up the drawer and ads, starts the update check
    // and tabs, then the pollers, and runs the signature check last, so the pollers are already
    // registered in pollers if that check calls finish().
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toggle links the drawer to the toolbar's home button, and syncState puts the icon in
        // step with the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this@MainActivity, drawer_layout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // Values are read from whatever Remote Config has already activated; this code never
        // fetches, so a first launch may see only defaults.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val ads = remoteConfig.getString("adsManger")
        val starapp = remoteConfig.getValue("idStarApp")


        val idapp = remoteConfig.getString("appID")
        val idBanner = remoteConfig.getString("bannerID")

        // The AdMob banner is created and loaded in code and then added to the adView container,
        // whose visibility is decided below by the "adsManger" setting.
        val adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        MobileAds.initialize(applicationContext, idapp)
        adView.adUnitId = idBanner
        val adRequest: AdRequest =
            AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adView.loadAd(adRequest)
        if ((adView.adSize == null) and (adView.adUnitId == null)) {
        } else {
            val layout = findViewById<RelativeLayout>(R.id.adView)
            layout.addView(adView)
        }
        // StartApp is initialised whatever "adsManger" says; that setting only decides which
        // banner is visible.
        StartAppSDK.init(this, starapp.asString())


        // Only the exact string "on" shows the StartApp banner and hides the AdMob container. Any
        // other value, for example "off" or "ON", does the reverse.
        if ("on" == ads) {
            val startapp = findViewById<Banner>(R.id.startapp1)
            startapp.visibility = View.VISIBLE
            val layout = findViewById<RelativeLayout>(R.id.adView)
            layout.visibility = View.GONE
        } else {
            val startapp = findViewById<Banner>(R.id.startapp1)
            startapp.visibility = View.GONE
            val layout = findViewById<RelativeLayout>(R.id.adView)
            layout.visibility = View.VISIBLE
        }

        
        // The helper calls back into onUpdateCheckListener below when it reports a newer version.
        UpdateHelper.with(this)
            .onUpdateCheck(this)
            .check()

        nav_view.setNavigationItemSelectedListener(this)
        nav_view.itemIconTintList = null

        //TabLayout
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        // Attaching the adapter before setupWithViewPager lets the tabs take their titles from it.
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        // End

        val thread2: Thread = object : Thread() {
            // Each pass sleeps one second and then posts all package checks to the UI thread,
            // because dialogs can only be shown there. interrupt() from onDestroy wakes the sleep
            // with InterruptedException, which is caught below and ends the thread.
            override fun run() {
                try {
                    while (!this.isInterrupted) {
                        sleep(1000)
                        runOnUiThread {
                            // Each package is checked independently on every tick. A listed package
                            // that stays installed keeps the one dialog it got. The dialogs have no
                            // buttons and are not cancelable.
                            if (appInstalledOrNot("com.guoshi.httpcanary") && warned.add("com.guoshi.httpcanary")) {
                                // warned.add returns true only the first time a package is added.
                                // For example, if a listed package is installed at tick 1, the
                                // dialog opens. At tick 2 add returns false and the else branch
                                // runs. If two listed packages are installed, two dialogs open on
                                // the same tick.
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                // Reached both when the package is absent and when its dialog was
                                // already shown, so this line alone does not say which.
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.guoshi.httpcanary.premium") && warned.add("com.guoshi.httpcanary.premium")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق HttpCanary (Premium) - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.topjohnwu.magisk") && warned.add("com.topjohnwu.magisk")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق Magisk Manager - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("org.meowcat.edxposed.manager") && warned.add("org.meowcat.edxposed.manager")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق EdXposed Manager - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.gmail.heagoo.apkeditor.pro") && warned.add("com.gmail.heagoo.apkeditor.pro")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق APK Editor Pro - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.applisto.appcloneR") && warned.add("com.applisto.appcloneR")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.applisto.appcloner") && warned.add("com.applisto.appcloner")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.packagesniffer.frtparlak") && warned.add("com.packagesniffer.frtparlak")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق Package Sniffer - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("jp.co.taosoftware.android.packetcapture") && warned.add("jp.co.taosoftware.android.packetcapture")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق tPacketCapture - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.minhui.networkcapture.pro") && warned.add("com.minhui.networkcapture.pro")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق NetKeeper - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("de.feuerbergsoftware.ssl_checker") && warned.add("de.feuerbergsoftware.ssl_checker")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق SSL Toolkit - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("app.greyshirts.sslcapture") && warned.add("app.greyshirts.sslcapture")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق Packet Capture - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("com.minhui.networkcapture") && warned.add("com.minhui.networkcapture")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق NetCapture - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }

                            if (appInstalledOrNot("ch.rmy.android.http_shortcuts") && warned.add("ch.rmy.android.http_shortcuts")) {
                                val mDialog =
                                    AlertDialog.Builder(this@MainActivity)
                                mDialog.setMessage("يرجى حذف التطبيق HTTP Request Shortcuts - لإستخدام هذا التطبيق")
                                val dDialog = mDialog.create()
                                dDialog.setCancelable(false)
                                dDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                        }
                    }
                } catch (e: InterruptedException) {}
            }
        }
        // Registered so that onDestroy can interrupt it; without that, the loop would keep posting
        // to a destroyed activity.
        thread2.start()
        pollers.add(thread2)
        // END Check phone

        val vpn = remoteConfig.getString("vpn")

        // Only the exact value "off" skips the VPN poller; any other value starts it.
        if ("off" == vpn){
            System.out.print("App Codding By Alex Morgan")
        } else {
            val thread3: Thread = object : Thread() {
                // The loop condition reads thread2's interrupt flag. thread3 itself ends when its
                // own interrupt from onDestroy breaks its sleep with InterruptedException.
                override fun run() {
                    try {
                        while (!thread2.isInterrupted) {
                            sleep(1000)
                            runOnUiThread {
                                // Runs on the UI thread so that startActivityForResult and the
                                // vpnAsked flag are touched only from there.
                                checkVPN()
                            }
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }
            thread3.start()
            // Added so that onDestroy interrupts this thread too.
            pollers.add(thread3)
        }
        // Runs after the pollers start; if it calls finish(), onDestroy still interrupts them.
        adilMokhtari()
    }

    private fun adilMokhtari() {
        try {
            // Reads the signing certificates of this app's own installed package; index 0 is the
            // first one the platform returns.
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures = info.signatures
            // toCharsString gives the certificate's encoded bytes as a hex string, which is then
            // compared as plain text.
            val obj = signatures[0].toCharsString()
            // Any difference from the embedded string, even one character, counts as a mismatch.
            if (obj != "308202bd308201a5a00302010202044ef9e4c5300d06092a864886f70d01010b0500300f310d300b060355040313046164696c301e170d3230303931323136343031385a170d3435303930363136343031385a300f310d300b060355040313046164696c30820122300d06092a864886f70d01010105000382010f003082010a028201010080d49d9593f8d37c6fb585e1476bcbe42f20e91c673a8e9db12814631224911ea3da31ee563cd325ec8a2ca362a20135552e7acb0f3d15ede9abf9cff4a5541a903899f55773b2e125b7bd263391dbded3791fbb666bcc8af326dc5d89c11a9aa2d22a38024ce737492ef7ecd232c8c44a395d933764554fdfed8c3c0f0c1d0b2028ba1f105494a7c713130d1881dfa3dbc742a1a5d6987f701cb80b63ab85c9f01a9236cf3a6c36849157caecfa16f0539779e7f4905c9866f74710cb1cfa169453eaad576f1ee7735678fce4403fcc128748649dff78fff3c725b74c342a54bac73bff68cbe1effaef5d1a4e28b221ac35dc57675ee3622d12f6d3dc527a8d0203010001a321301f301d0603551d0e04160414d001a915bdf395988b946049ceff1d1be97d6233300d06092a864886f70d01010b05000382010100772ab86d83009bc27a4738c64ef7284253847aa02766fdf98adb6cf8b3fc4c406e84344361faad8807d342f77cf46e7ab7f58bded1158d56fcd30f100053040028bc48aa30e309317a1ff999710293762798ff6bdf7d5272f01b34bb7768eb647905709e7443f26056d95246cef78b0f44497bab55e60518a0e0c0d5bda1f6e81225a5ebb0fd5f99ee3f74f7d950b1d76a6a6e22395aebeb17944a0631d06418c31598afdf4fda5d15eb122c0f28a6337928592e2f77f175b20d9f5d76e0c2a8f5e974e72cc4fc21935c8a23618daad95d8b97a5c24de3e844aa14fef988eb8b874b0ed1b49fc8b4e6b72f6d98a3a2f5e909b63a1f8e4223efbaead72dab983c") {
                // Shows a long toast from the imp string resource and closes this screen. The
                // toast is built on the application context, so it can still appear after the
                // activity is finishing.
                Toast.makeText(applicationContext, R.string.imp, Toast.LENGTH_LONG).show()
                finish()
            } else {
                print("Clean")
            }
        } catch (th: Throwable) {
            // The catch rethrows, so any failure in reading the signature still ends onCreate with
            // that exception.
            throw th
        }
    }

    // VpnService.prepare returns an Intent when the user still has to grant VPN consent, and null
    // once this app is already prepared. This runs every second from the polling thread, so the
    // consent screen is requested again after each result until consent is given.
    internal fun checkVPN() {
        // Called on every poller tick.
        val intent = VpnService.prepare(this@MainActivity)
        if (intent != null) {
            // vpnAsked stops a second consent screen from opening on top of one that is still
            // showing. For example, tick 1 opens the screen, and ticks 2 to n are skipped until
            // onActivityResult clears the flag.
            if (!vpnAsked) startActivityForResult(intent, 0)
            vpnAsked = true
        } else {
            // Once consent exists, this direct call runs every tick with RESULT_OK and clears
            // vpnAsked each time.
            onActivityResult(0, Activity.RESULT_OK, null)
        }
    }

    private fun startServiceCompat(intent: Intent) {
        try {
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Receives both the consent screen's real result and the direct calls from checkVPN. Request
    // codes are not checked, so any result reaching this activity clears vpnAsked.
    override fun onActivityResult(request: Int, result: Int, data: Intent?) {
        super.onActivityResult(request, result, data)
        // Clearing the flag lets the next tick ask again. If the user declines, the consent screen
        // reopens about a second later.
        vpnAsked = false
        if (result == Activity.RESULT_OK) {
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            startServiceCompat(intent)

        }
    }

    override fun onDestroy() {
        // Each poller is interrupted before the activity is torn down, so no further runOnUiThread
        // posts are queued by them.
        pollers.forEach { it.interrupt() }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    // Treats a package as installed when the package manager can resolve it. NameNotFoundException
    // means it is absent, and false is returned.
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_settings -> {
                // The settings menu item opens the FindSearch screen.
                val intent = Intent(this@MainActivity, FindSearch::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Back closes an open drawer first; only with the drawer closed does it fall through to the
    // default back handling.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    // Sends the remote "share" text through a chooser. Any exception, such as there being no
    // activity to receive it, is printed and swallowed.
    private fun shareApp() {
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val share = remoteConfig.getString("share")

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share)
            startActivity(Intent.createChooser(sharingIntent, "تطبيق سرحان تيفي"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // All six links are read on every tap, so a newly activated Remote Config value applies on
        // the next click.
        val telegram = remoteConfig.getString("telegram")
        val facebook = remoteConfig.getString("facebook")
        val groupe = remoteConfig.getString("groupe")
        val site = remoteConfig.getString("website")
        val email = remoteConfig.getString("email")
        val paypal = remoteConfig.getString("paypal")

        // An item id that matches none of these branches does nothing except close the drawer
        // below.
        when (item.itemId) {
            R.id.nav_contact -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
                startActivity(Intent.createChooser(intent, "Send email..."))
            }
            R.id.nav_groupe -> {
                setIntentView(groupe)
            }
            R.id.nav_paypal -> {
                setIntentView(paypal)
            }
            R.id.nav_pgfb -> {
                setIntentView(facebook)
            }
            R.id.nav_share -> {
                shareApp()
            }
            R.id.nav_site -> {
                setIntentView(site)
            }
            R.id.nav_telegram -> {
                setIntentView(telegram)
            }
        }

        // The drawer closes after every selection, including the share and mail actions.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun setIntentView(lnk: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The string is parsed without validation; startActivity throws ActivityNotFoundException
        // if nothing can handle the resulting URI.
        intent.data = Uri.parse(lnk)
        startActivity(intent)
    }

    // The dialog's only button opens urlApp through setIntentView. A null urlApp makes the !!
    // throw at the moment of the tap, not when the dialog is built.
    override fun onUpdateCheckListener(urlApp: String?) {

        val mDialog = AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Dialog_Alert)
            .setTitle("إصدار جديد")
            .setMessage("حمل الآن آخر إصدار من تطبيق سرحان تيفي للإستفادة من مميزات جديدة.")
            .setPositiveButton("تحميل") { _, _ ->
               setIntentView(urlApp!!)
            }
            .create()

        // show() comes before setCancelable(false); the setting still applies to the dialog
        // already on screen, so back and outside taps do not dismiss it.
        mDialog.show()
        mDialog.setCancelable(false)
    }
}
