/*
 * Shows a live list of channel documents for one category in a RecyclerView, and runs device
 * checks that can block use of the screen. onCreate sets the title from intent extras, builds the
 * Firestore query and adapter in initData, picks an ad banner from remote config, and starts
 * one-second polling threads that are kept in pollers. onDestroy interrupts those threads and
 * removes the snapshot listener. The adapter streams only between onStart and onStop, and only
 * when the remote root check is off or the device passes it. The warned set and the vpnAsked flag
 * keep polling ticks from stacking repeated dialogs or consent screens.
 */
package com.live.sarhantv.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.LiveAdapter
import com.live.sarhantv.models.LiveModel
import com.scottyab.rootbeer.RootBeer
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK
import kotlin.system.exitProcess

class LiveActivity : AppCompatActivity() {

    private lateinit var mDatabase: FirebaseFirestore
    private lateinit var mRefer: CollectionReference
    private lateinit var mRecycler: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    /**
     * Set in initData during onCreate. onStart and onStop both call it, so initData has to run
     * before the first onStart, which the activity lifecycle ensures.
     */
    private lateinit var mAdapter: LiveAdapter
    /**
     * Holds the listener that initData adds to the query; onDestroy removes it so no callbacks
     * arrive after the screen is gone.
     */
    private lateinit var mRegistration: ListenerRegistration
    // The polling threads, interrupted when the screen is destroyed.
    private val pollers = ArrayList<Thread>()
    // The listed packages whose dialog is already on screen.
    private val warned = HashSet<String>()
    // A consent screen is open; the next one waits for its result.
    private var vpnAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)
        val team1 = intent.getStringExtra("team_name1")
        val team2 = intent.getStringExtra("team_name2")
        // Kotlin writes a missing extra as the text null, so team_name1 "A" with no team_name2
        // gives the title "A X null".
        title = "$team1 X $team2"

        // This runs before the banner setup. It can call finish through the signature check at its
        // end, and the rest of onCreate still runs afterwards.
        initData()


        // Remote config decides which ad banner is shown
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The StartApp banner is shown only for the exact value "on"; any other value, including
        // an unset key, shows the adView layout.
        val adsManger = mFirebaseRemoteConfig.getString("adsManger")


        val idStarApp = mFirebaseRemoteConfig.getValue("idStarApp")
        // The SDK is initialised with whatever id remote config returns, whichever banner is then
        // made visible.
        StartAppSDK.init(this, idStarApp.asString())


        if (adsManger == "on") {
            findViewById<Banner>(R.id.startapp1).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.adView).visibility = View.GONE
        } else {
            findViewById<Banner>(R.id.startapp1).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.adView).visibility = View.VISIBLE
        }




        // Every second, warn about installed traffic-capture, root and app-modding tools

        val t: Thread = object : Thread() {
            // Each tick sleeps first and then posts all checks to the UI thread, because dialogs
            // must be built there. The first check therefore happens about one second after
            // onCreate.
            override fun run() {
                try {
                    while (!isInterrupted) {
                        sleep(1000)
                        runOnUiThread { // تنفيذ الكود كل ثانية

                            // warned.add returns true only the first time a package is added, so
                            // each listed package gets at most one dialog per activity instance.
                            // For example, if the package is found on ticks 1 and 2, tick 1 shows
                            // the dialog and tick 2 falls to the else branch and prints.
                            if (appInstalledOrNot("com.guoshi.httpcanary") && warned.add("com.guoshi.httpcanary")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                // The dialog cannot be cancelled and has no buttons, so once shown
                                // it stays over the screen for as long as the activity window
                                // exists.
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.guoshi.httpcanary.premium") && warned.add("com.guoshi.httpcanary.premium")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق HttpCanary (Premium) - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.topjohnwu.magisk") && warned.add("com.topjohnwu.magisk")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق Magisk Manager - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("org.meowcat.edxposed.manager") && warned.add("org.meowcat.edxposed.manager")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق EdXposed Manager - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.gmail.heagoo.apkeditor.pro") && warned.add("com.gmail.heagoo.apkeditor.pro")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق APK Editor Pro - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            // This package name and the one checked next differ only in their last
                            // letters but share a message. They are tracked separately in warned,
                            // so both dialogs can appear when both are installed.
                            if (appInstalledOrNot("com.applisto.appcloneR") && warned.add("com.applisto.appcloneR")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }



                            if (appInstalledOrNot("com.applisto.appcloner") && warned.add("com.applisto.appcloner")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.packagesniffer.frtparlak") && warned.add("com.packagesniffer.frtparlak")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق Package Sniffer - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }



                            if (appInstalledOrNot("jp.co.taosoftware.android.packetcapture") && warned.add("jp.co.taosoftware.android.packetcapture")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق tPacketCapture - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.minhui.networkcapture.pro") && warned.add("com.minhui.networkcapture.pro")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق NetKeeper - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }



                            if (appInstalledOrNot("de.feuerbergsoftware.ssl_checker") && warned.add("de.feuerbergsoftware.ssl_checker")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق SSL Toolkit - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("app.greyshirts.sslcapture") && warned.add("app.greyshirts.sslcapture")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق Packet Capture - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("com.minhui.networkcapture") && warned.add("com.minhui.networkcapture")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق NetCapture - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                            if (appInstalledOrNot("ch.rmy.android.http_shortcuts") && warned.add("ch.rmy.android.http_shortcuts")) {
                                val builder = AlertDialog.Builder(this@LiveActivity)
                                builder.setMessage("يرجى حذف التطبيق HTTP Request Shortcuts - لإستخدام هذا التطبيق")
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } else {
                                println("Your Phone Is Clean")
                            }


                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
        t.start()
        // Kept so that onDestroy can interrupt this thread; without it the loop would keep posting
        // to a destroyed activity.
        pollers.add(t)
        val vpn = mFirebaseRemoteConfig.getString("vpn")
        // Only the exact value "off" skips VPN polling. Any other value, including an unset key,
        // starts the loop below.
        if (vpn == "off") {
            print("App Codding By Jane Doe")
        } else {
            // Repeat the VPN check every second
            val t2: Thread = object : Thread() {
                override fun run() {
                    try {
                        // The loop ends either when the thread is interrupted between ticks or
                        // when sleep throws InterruptedException, which the empty catch absorbs.
                        while (!isInterrupted) {
                            sleep(1000)
                            runOnUiThread { // تنفيذ الكود كل ثانية
                                // Each call goes through the vpnAsked guard in checkVPN, so a
                                // consent screen that is already open is not started a second
                                // time.
                                checkVPN()
                            }
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }
            t2.start()
            pollers.add(t2)
        }
    }






    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find. That is
            // the only exception caught, so any other failure propagates to the polling tick.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }


    private fun initData() {
        mRecycler = findViewById(R.id.recyclerView)
        // The fixed-size flag tells RecyclerView that adapter changes do not alter its own
        // dimensions, so it can skip a full relayout on each update.
        mRecycler.setHasFixedSize(true)
        mProgressBar = findViewById(R.id.progress)

        mRecycler.layoutManager = LinearLayoutManager(this)
        mDatabase = FirebaseFirestore.getInstance()

        mRefer = mDatabase.collection("event_channels")

        // Lists only documents whose cat field equals the key extra, in cid order. If the key
        // extra is missing, the query filters on a null value.
        val query = mRefer.whereEqualTo("cat", intent.getStringExtra("key")).orderBy("cid")

        val options = FirestoreRecyclerOptions.Builder<LiveModel>()
            .setQuery(query, LiveModel::class.java)
            .build()

        // The progress bar is handed to the adapter. This class never shows or hides it.
        mAdapter = LiveAdapter(options, mProgressBar)
        mRecycler.adapter = mAdapter

        // The layout animation is set only when the query returns at least one document, so an
        // empty list, or a failed query, shows without it.
        mRegistration = query.addSnapshotListener { value, error ->
            if (value != null && value.documents.size > 0) mRecycler.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation)
        }


        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val vpn = remoteConfig.getString("vpn")
        // This single immediate check runs only for the exact value "on", while the polling in
        // onCreate runs unless the value is "off". With an unset key, the first check therefore
        // comes only from the poller.
        if (vpn == "on") {
            checkVPN()
        } else {
            print("App Codding By Jane Doe")
        }



        // Runs after the snapshot listener is registered, so mRegistration is always set when
        // onDestroy runs, even if this check calls finish.
        adilMokhtari()

    }

    // Closes the activity when the app is not signed with the expected certificate
    private fun adilMokhtari() {
        val info: PackageInfo = getPackageManager().getPackageInfo(
            getPackageName(),
            PackageManager.GET_SIGNATURES
        )
        // Only the first signing certificate is compared. Any further signatures in the array are
        // ignored.
        val signature = info.signatures[0]
        // toCharsString gives the hex text of the certificate's encoded bytes, which is compared
        // to the embedded string as plain text.
        val certificateSHA1String: String = signature.toCharsString()
        val key =
            "308202bd308201a5a00302010202044ef9e4c5300d06092a864886f70d01010b0500300f310d300b060355040313046164696c301e170d3230303931323136343031385a170d3435303930363136343031385a300f310d300b060355040313046164696c30820122300d06092a864886f70d01010105000382010f003082010a028201010080d49d9593f8d37c6fb585e1476bcbe42f20e91c673a8e9db12814631224911ea3da31ee563cd325ec8a2ca362a20135552e7acb0f3d15ede9abf9cff4a5541a903899f55773b2e125b7bd263391dbded3791fbb666bcc8af326dc5d89c11a9aa2d22a38024ce737492ef7ecd232c8c44a395d933764554fdfed8c3c0f0c1d0b2028ba1f105494a7c713130d1881dfa3dbc742a1a5d6987f701cb80b63ab85c9f01a9236cf3a6c36849157caecfa16f0539779e7f4905c9866f74710cb1cfa169453eaad576f1ee7735678fce4403fcc128748649dff78fff3c725b74c342a54bac73bff68cbe1effaef5d1a4e28b221ac35dc57675ee3622d12f6d3dc527a8d0203010001a321301f301d0603551d0e04160414d001a915bdf395988b946049ceff1d1be97d6233300d06092a864886f70d01010b05000382010100772ab86d83009bc27a4738c64ef7284253847aa02766fdf98adb6cf8b3fc4c406e84344361faad8807d342f77cf46e7ab7f58bded1158d56fcd30f100053040028bc48aa30e309317a1ff999710293762798ff6bdf7d5272f01b34bb7768eb647905709e7443f26056d95246cef78b0f44497bab55e60518a0e0c0d5bda1f6e81225a5ebb0fd5f99ee3f74f7d950b1d76a6a6e22395aebeb17944a0631d06418c31598afdf4fda5d15eb122c0f28a6337928592e2f77f175b20d9f5d76e0c2a8f5e974e72cc4fc21935c8a23618daad95d8b97a5c24de3e844aa14fef988eb8b874b0ed1b49fc8b4e6b72f6d98a3a2f5e909b63a1f8e4223efbaead72dab983c"
        // The texts must match exactly. Any difference leads to the toast and finish below.
        if (certificateSHA1String == key) {
            print("Clean")
        } else {
            Toast.makeText(applicationContext, R.string.imp, Toast.LENGTH_LONG).show()
            // finish only ends this activity, and onCreate continues to its end after this
            // returns.
            finish()
        }
    }

    private fun checkVPN() {
        // prepare returns a consent Intent until the user approves, so each call before approval
        // opens the consent screen again once the last one has returned.
        val i = VpnService.prepare(this)
        // A non-null Intent means the consent screen is needed. Request code 0 is used both here
        // and for the direct call below.
        if (i != null) {
            // The flag is set whether or not a screen was started, and only onActivityResult
            // clears it. At most one consent screen is open at a time.
            if (!vpnAsked) startActivityForResult(i, 0)
            vpnAsked = true
        } else {
            // When no consent is needed, the result handler is called directly with RESULT_OK,
            // which also clears vpnAsked.
            onActivityResult(0, RESULT_OK, null)
        }
    }

    private fun startServiceCompat(mIntent: Intent) {
        try {
            // Assigning flags replaces any flags already on the Intent with this single flag. The
            // Intent is only changed here; nothing in this method launches it.
            mIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared for every result, approved or not, so the next polling tick can open the consent
        // screen again if it is still needed.
        vpnAsked = false
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent(this, MainActivity::class.java)
            // The MainActivity Intent is built and its flags set. This class passes it nowhere
            // after that.
            startServiceCompat(intent)
        }
    }


    override fun onDestroy() {
        // interrupt wakes a thread blocked in sleep with InterruptedException, or makes the loop
        // test fail on the next pass. Either way, both pollers end.
        pollers.forEach { it.interrupt() }
        mRegistration.remove()
        // The listener is removed before the superclass call so that no snapshot callback reaches
        // a destroyed activity.
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()




        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val root = remoteConfig.getString("root")
        // Only the exact value "on" turns on the root check. Any other value starts listening
        // directly.
        if (root == "on") {
            val rootBeer = RootBeer(this)
            if (rootBeer.isRooted) {
                android.app.AlertDialog.Builder(this)
                    .setMessage("Your device is rooted. you can not use this app into rooted device.").setCancelable(false)
                    .setPositiveButton("ok") { dialog, which -> exitProcess(0) }.show()
            } else {
                //not rooted

                mAdapter.startListening()
            }

        }else{
            mAdapter.startListening()
        }


    }

    override fun onStop() {
        super.onStop()

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val root = remoteConfig.getString("root")
        // The same root check is made again on stop. On a rooted device it shows the exit dialog
        // instead of calling stopListening.
        if (root == "on") {
            val rootBeer = RootBeer(this)
            if (rootBeer.isRooted) {
                android.app.AlertDialog.Builder(this)
                    .setMessage("Your device is rooted. you can not use this app into rooted device.").setCancelable(false)
                    .setPositiveButton("ok") { dialog, which -> exitProcess(0) }.show()
            } else {
                //not rooted

                mAdapter.stopListening()
            }

        }else{
            // This pairs with the startListening call in onStart, so results stop streaming while
            // the screen is not visible.
            mAdapter.stopListening()
        }

    }



}
