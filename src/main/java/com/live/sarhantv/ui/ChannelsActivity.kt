/*
 * Shows a grid of channels for one category, read from the Firestore "allChannels" collection,
 * filtered by the intent's "key" extra and ordered by "id", while Remote Config flags choose the
 * visible banner and whether VPN and root checks run. onCreate sets up ads and starts a one-second
 * poller that runs the installed-package check on the UI thread, then initData builds the adapter,
 * may start a second poller for VPN consent, and compares the signing certificate. Both pollers
 * live in the shared pollers list that onDestroy interrupts. checkVPN and onActivityResult share
 * vpnAsked so that only one consent screen is launched at a time.
 */
package com.live.sarhantv.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.ChannelsAdapter
import com.live.sarhantv.models.ChannelModel
import com.scottyab.rootbeer.RootBeer
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK

import kotlin.system.exitProcess

class ChannelsActivity : AppCompatActivity() {

    private lateinit var mDatabase: FirebaseFirestore
    private lateinit var mRecycler: RecyclerView
    /**
     * Assigned in initData during onCreate, which must run before onStart and onStop touch it,
     * because reading an unassigned lateinit property throws.
     */
    private lateinit var mAdapter: ChannelsAdapter
    private lateinit var mRefer: CollectionReference
    // The polling threads, interrupted when the screen is destroyed.
    private val pollers = ArrayList<Thread>()
    // The listed packages whose dialog is already on screen.
    private val warned = HashSet<String>()
    // A consent screen is open; the next one waits for its result.
    private var vpnAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)
        // The Remote Config values are read from whatever the shared instance currently holds,
        // since nothing in this class fetches or activates them.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val adsManage = remoteConfig.getString("adsManger")
        val idStarApp = remoteConfig.getValue("idStarApp")
        StartAppSDK.init(this, idStarApp.asString())
        // Only the exact string "on" selects the StartApp banner. Any other value hides it and
        // shows the AdMob container instead, so exactly one of the two views is visible.
        if ("on" == adsManage){
            findViewById<Banner>(R.id.startapp1).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.adView).visibility=View.GONE
        }else{
            findViewById<Banner>(R.id.startapp1).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.adView).visibility=View.VISIBLE
        }
        title = intent.getStringExtra("name")
        // Each loop sleeps before checking, so the first check runs about one second after
        // onCreate. The check is posted to the UI thread because it builds and shows dialogs. An
        // interrupt during sleep throws InterruptedException, which the empty catch turns into a
        // normal end of the thread.
        object : Thread() {
            override fun run() {
                try {
                    while (!isInterrupted) {
                        Thread.sleep(1000)
                        runOnUiThread { checkInstalledApps(this@ChannelsActivity) }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }.also { pollers.add(it) }.start()
        // The adapter and the recycler are set up here, before the AdMob code below, so they exist
        // even while the ad is still loading.
        initData()
        val appId = remoteConfig.getString("appID")
        val bannerId = remoteConfig.getString("bannerID")
        val adSmartbanner = AdView(this@ChannelsActivity)

        // The size and unit id are assigned before loadAd, because the AdView needs both when the
        // request is made.
        adSmartbanner.adSize = AdSize.SMART_BANNER
        MobileAds.initialize(applicationContext, appId)
        adSmartbanner.adUnitId = bannerId

        // Requests from the device registered here receive AdMob test ads instead of live ones.
        // All other devices get normal ads.
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adSmartbanner.loadAd(adRequest)
        if (adSmartbanner.adSize != null || adSmartbanner.adUnitId != null) {
            findViewById<RelativeLayout>(R.id.adView).addView(adSmartbanner)
        }


    }

        // Shows a non-cancelable dialog for every known sniffing, rooting or cloning tool that is installed
        private fun checkInstalledApps(channelsActivity: ChannelsActivity) {
            // Each package is tested on its own, so when several are installed a separate
            // non-cancelable dialog is shown for each one on the same pass, once while it stays.
            if (channelsActivity.appInstalledOrNot("com.guoshi.httpcanary") && warned.add("com.guoshi.httpcanary")) {
                // The dialog is non-cancelable and has no buttons, so back and outside taps cannot
                // dismiss it and it stays over the screen.
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                // This branch runs both when the package is absent and when its dialog was already
                // shown, so the line is printed once per package on every one-second pass.
                println("Your Phone Is Clean")
            }
            // The premium build has its own package name, so it needs its own lookup and dialog
            // even though the message differs only by its label.
            if (channelsActivity.appInstalledOrNot("com.guoshi.httpcanary.premium") && warned.add("com.guoshi.httpcanary.premium")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق HttpCanary (Premium) - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.topjohnwu.magisk") && warned.add("com.topjohnwu.magisk")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق Magisk Manager - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("org.meowcat.edxposed.manager") && warned.add("org.meowcat.edxposed.manager")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق EdXposed Manager - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.gmail.heagoo.apkeditor.pro") && warned.add("com.gmail.heagoo.apkeditor.pro")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق APK Editor Pro - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            // This package name and the next one share the same message text. With both installed,
            // two identical dialogs are stacked on the same pass.
            if (channelsActivity.appInstalledOrNot("com.applisto.appcloneR") && warned.add("com.applisto.appcloneR")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.applisto.appcloner") && warned.add("com.applisto.appcloner")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.packagesniffer.frtparlak") && warned.add("com.packagesniffer.frtparlak")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق Package Sniffer - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("jp.co.taosoftware.android.packetcapture") && warned.add("jp.co.taosoftware.android.packetcapture")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق tPacketCapture - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.minhui.networkcapture.pro") && warned.add("com.minhui.networkcapture.pro")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق NetKeeper - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("de.feuerbergsoftware.ssl_checker") && warned.add("de.feuerbergsoftware.ssl_checker")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق SSL Toolkit - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("app.greyshirts.sslcapture") && warned.add("app.greyshirts.sslcapture")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق Packet Capture - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("com.minhui.networkcapture") && warned.add("com.minhui.networkcapture")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق NetCapture - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
            if (channelsActivity.appInstalledOrNot("ch.rmy.android.http_shortcuts") && warned.add("ch.rmy.android.http_shortcuts")) {
                val builder = AlertDialog.Builder(channelsActivity)
                builder.setMessage("يرجى حذف التطبيق HTTP Request Shortcuts - لإستخدام هذا التطبيق")
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            } else {
                println("Your Phone Is Clean")
            }
        }

    private fun initData() {

        val progress = findViewById<ProgressBar>(R.id.progress)
        mRecycler = findViewById(R.id.recyclerView)
        // The recycler's own size does not depend on its items, so changes in the item set can
        // skip a full re-measure of the view.
        mRecycler.setHasFixedSize(true)
        mRecycler.layoutManager =
            GridLayoutManager(this, resources.getInteger(R.integer.number_of_grid_category))

        mRecycler.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation)
        mDatabase = FirebaseFirestore.getInstance()
        mRefer = mDatabase.collection("allChannels")

        // An intent without a "key" extra throws a NullPointerException here, which aborts
        // onCreate before the query is built.
        val key = intent.getStringExtra("key")!!

        // Firestore needs a composite index on category and id for an equality filter combined
        // with an orderBy on another field, or the listener receives an error.
        val mQuery = mRefer.whereEqualTo("category", key).orderBy("id")

        // No lifecycle owner is set on the options, so the adapter listens only between the manual
        // startListening and stopListening calls in onStart and onStop.
        val options = FirestoreRecyclerOptions.Builder<ChannelModel>()
            .setQuery(mQuery, ChannelModel::class.java)
            .build()


        // The progress bar is handed to the adapter, so whatever shows or hides it is left to the
        // adapter.
        mAdapter = ChannelsAdapter(options, progress)
        mRecycler.adapter = mAdapter

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val vpn = remoteConfig.getString("vpn")
        // Only the exact value "off" skips the VPN poller. Any other value starts it.
        if ("off" == vpn) {
            print("App Codding By Sample Developer")
        } else {
            // This has the same shape as the package poller in onCreate and is registered in the
            // same list, so onDestroy stops both.
            object : Thread() {
                override fun run() {
                    try {
                        while (!isInterrupted) {
                            sleep(1000)
                            runOnUiThread { checkVPN() }
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }.also { pollers.add(it) }.start()

        }
        // The certificate comparison runs after both pollers have started. If it finishes the
        // activity, those threads are still stopped later by onDestroy.
        adilMokhtari()
    }

    // Closes the activity when the app is not signed with the expected certificate
    private fun adilMokhtari() {
        // toCharsString encodes the first signing certificate's bytes as lowercase hex, so it can
        // be compared with a hex literal.
        val first = packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        ).signatures[0].toCharsString()
        // The whole encoded certificate must match character for character. Any difference, such
        // as re-signing with another key, takes the toast-and-finish branch.
        if (first != "308202bd308201a5a00302010202044ef9e4c5300d06092a864886f70d01010b0500300f310d300b060355040313046164696c301e170d3230303931323136343031385a170d3435303930363136343031385a300f310d300b060355040313046164696c30820122300d06092a864886f70d01010105000382010f003082010a028201010080d49d9593f8d37c6fb585e1476bcbe42f20e91c673a8e9db12814631224911ea3da31ee563cd325ec8a2ca362a20135552e7acb0f3d15ede9abf9cff4a5541a903899f55773b2e125b7bd263391dbded3791fbb666bcc8af326dc5d89c11a9aa2d22a38024ce737492ef7ecd232c8c44a395d933764554fdfed8c3c0f0c1d0b2028ba1f105494a7c713130d1881dfa3dbc742a1a5d6987f701cb80b63ab85c9f01a9236cf3a6c36849157caecfa16f0539779e7f4905c9866f74710cb1cfa169453eaad576f1ee7735678fce4403fcc128748649dff78fff3c725b74c342a54bac73bff68cbe1effaef5d1a4e28b221ac35dc57675ee3622d12f6d3dc527a8d0203010001a321301f301d0603551d0e04160414d001a915bdf395988b946049ceff1d1be97d6233300d06092a864886f70d01010b05000382010100772ab86d83009bc27a4738c64ef7284253847aa02766fdf98adb6cf8b3fc4c406e84344361faad8807d342f77cf46e7ab7f58bded1158d56fcd30f100053040028bc48aa30e309317a1ff999710293762798ff6bdf7d5272f01b34bb7768eb647905709e7443f26056d95246cef78b0f44497bab55e60518a0e0c0d5bda1f6e81225a5ebb0fd5f99ee3f74f7d950b1d76a6a6e22395aebeb17944a0631d06418c31598afdf4fda5d15eb122c0f28a6337928592e2f77f175b20d9f5d76e0c2a8f5e974e72cc4fc21935c8a23618daad95d8b97a5c24de3e844aa14fef988eb8b874b0ed1b49fc8b4e6b72f6d98a3a2f5e909b63a1f8e4223efbaead72dab983c") {
            Toast.makeText(applicationContext, R.string.imp, Toast.LENGTH_LONG).show()
            // finish only schedules the activity's teardown, so the rest of onCreate still returns
            // normally before onDestroy runs.
            finish()
        } else {
            print("Clean")
        }
    }

    private fun checkVPN() {
        // prepare returns a consent intent when this app is not the prepared VPN owner, and null
        // once the user has already granted consent.
        val prepare = VpnService.prepare(this)
        if (prepare != null) {
            // While a consent screen is open, each one-second poll still reaches here, and the
            // flag stops a second screen from being stacked on the first.
            if (!vpnAsked) startActivityForResult(prepare, 0)
            vpnAsked = true
        } else {
            // With consent already granted, the result path is entered directly with RESULT_OK,
            // the same code a granted consent screen returns.
            onActivityResult(0, RESULT_OK, null)
        }
    }

    private fun startServiceCompat(intent: Intent) {
        try {
            // Assigning flags replaces any flags the intent already carried with this single flag.
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The request code is not checked, so any returned result, and also the direct call from
     * checkVPN, clears vpnAsked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clearing the flag lets the next poll launch the consent screen again. For example, if
        // the user cancels, the result is RESULT_CANCELED, prepare is still non-null one second
        // later, and the screen reopens.
        vpnAsked = false
        if (resultCode == RESULT_OK) {
            startServiceCompat(Intent(this, MainActivity::class.java))
        }
    }


    /**
     * The root check runs on every start, including a return from the background, not only the
     * first launch.
     */
    override fun onStart() {
        super.onStart()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val rootManage = remoteConfig.getString("root")
        if ("on" == rootManage) {
            val rootBeer = RootBeer(this)
            // On a rooted device, listening is not started and the only way out of the dialog is
            // the button that ends the whole process.
            if (rootBeer.isRooted) {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false).setPositiveButton(
                        "ok"
                    ) { _, _ ->
                        exitProcess(0)
                    }
                val alert = builder.create()
                alert.show()
            }else {
                mAdapter.startListening()
            }
        } else {
            mAdapter.startListening()
        }
    }

    /**
     * This mirrors onStart. On a rooted device, listening was never started there, so
     * stopListening is skipped and the dialog is shown again instead.
     */
    override fun onStop() {
        super.onStop()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val rootManage = remoteConfig.getString("root")
        if ("on" == rootManage) {
            val rootBeer = RootBeer(this)
            if (rootBeer.isRooted) {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false).setPositiveButton(
                        "ok"
                    ) { _, _ ->
                        exitProcess(0)
                    }
                val alert = builder.create()
                alert.show()
            }else {
                mAdapter.stopListening()
            }
        } else {
            mAdapter.stopListening()
        }
    }


    /**
     * The pollers are interrupted before teardown, so no further checks are posted against this
     * activity once it is destroyed.
     */
    override fun onDestroy() {
        pollers.forEach { it.interrupt() }
        super.onDestroy()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is turned
     * into false below. On Android 11 and later, packages not made visible through manifest
     * queries also read as absent.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {

        }
        return false
    }

}
