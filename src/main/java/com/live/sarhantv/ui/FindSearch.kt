/*
 * Shows a searchable grid built from the documents of the Firestore collection allChannels, with a
 * banner from one of two ad networks chosen by a remote-config flag. onCreate sets up the views
 * and ads, starts a one-second poller that shows a non-cancellable dialog for each listed package
 * found installed, loads every document into both the shown list and a name-keyed map, may start a
 * second poller that asks for VPN consent, and finally closes the screen if the signing
 * certificate does not match. Each change to the search text rebuilds the grid adapter from the
 * map. Both pollers sit in one list and are interrupted in onDestroy, and warned and vpnAsked are
 * only touched on the UI thread.
 */
package com.live.sarhantv.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.SearchAdapter
import com.live.sarhantv.models.SearchModel
import com.live.sarhantv.utils.SearchFirestore
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK

class FindSearch: AppCompatActivity() {
    private var nameList: MutableList<SearchModel>? = null
    /**
     * Maps each loaded document's name field to its model and is the source every search is run
     * against. The lateinit fields are all assigned in onCreate, which runs before the options
     * menu exists, so no search can reach them unset.
     */
    private lateinit var search: HashMap<String?, SearchModel>
    private lateinit var searchAdapter: SearchAdapter
    /**
     * The list the current adapter draws. The Firestore load fills it first, and each search then
     * replaces it with the list that search returns.
     */
    private lateinit var filtered: MutableList<SearchModel>
    private var search1: List<SearchModel>? = null
    private lateinit var mRecycler: RecyclerView
    // The polling threads, interrupted when the screen is destroyed.
    private val pollers = ArrayList<Thread>()
    // The listed packages whose dialog is already on screen.
    private val warned = HashSet<String>()
    // A consent screen is open; the next one waits for its result.
    private var vpnAsked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val backImageView = findViewById<ImageView>(R.id.backbutton)
        // The back image closes the activity, which in turn interrupts both pollers through
        // onDestroy.
        backImageView.setOnClickListener { finish() }
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Exactly "on" shows the StartApp banner and hides the AdMob container, and any other
        // value does the reverse. StartApp is initialised in both cases with the id read from
        // idStarApp.
        val adsManger = remoteConfig.getString("adsManger")
        val idStarApp = remoteConfig.getValue("idStarApp")
        StartAppSDK.init(this, idStarApp.asString())
        if ("on" == adsManger) {
            findViewById<Banner>(R.id.startapp1).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.adView).visibility = View.GONE
        } else {
            findViewById<Banner>(R.id.startapp1).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.adView).visibility = View.VISIBLE
        }
        // These AdMob ids are read here but only used once the package poller below has been
        // started.
        val admobAppId = remoteConfig.getString("appID")
        val admobBannerId = remoteConfig.getString("bannerID")



        // Every second, warn about installed traffic-sniffing, rooting or app-modding tools
        object : Thread() {
            override fun run() {
                try {
                    // Each pass sleeps before it checks, so the first check runs about one second
                    // after onCreate. An interrupt during the sleep throws InterruptedException,
                    // which the empty catch turns into the end of run.
                    while (!isInterrupted) {
                        sleep(1000)
                        // Each check stands alone, so several installed packages each get their
                        // own dialog in the same tick. The dialogs have no buttons and cannot be
                        // cancelled. The checks run again on every one-second tick, and a package
                        // that stays installed keeps the one dialog it got.
                        runOnUiThread {
                            // The installed check runs first, and warned.add is only reached for
                            // an installed package. Trace: on tick 1 the package is present and
                            // add returns true, so the dialog shows. On tick 2 add returns false,
                            // so no second dialog opens and the else branch prints.
                            if (appInstalledOrNot("com.guoshi.httpcanary") && warned.add("com.guoshi.httpcanary")) { //HttpCanary
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق HttpCanary - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.guoshi.httpcanary.premium") && warned.add("com.guoshi.httpcanary.premium")) { //HttpCanary
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق HttpCanary (Premium) - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.topjohnwu.magisk") && warned.add("com.topjohnwu.magisk")) { //Magisk Manager
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق Magisk Manager - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("org.meowcat.edxposed.manager") && warned.add("org.meowcat.edxposed.manager")) { //EdXposed Manager
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق EdXposed Manager - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.gmail.heagoo.apkeditor.pro") && warned.add("com.gmail.heagoo.apkeditor.pro")) { //APK Editor Pro
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق APK Editor Pro - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            // This check and the next one use the same message for two different
                            // package names, so a device with both installed gets two identical
                            // dialogs in the same tick.
                            if (appInstalledOrNot("com.applisto.appcloneR") && warned.add("com.applisto.appcloneR")) { //App Cloner
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.applisto.appcloner") && warned.add("com.applisto.appcloner")) { //App Cloner
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق App Cloner - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.packagesniffer.frtparlak") && warned.add("com.packagesniffer.frtparlak")) { //Package Sniffer
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق Package Sniffer - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("jp.co.taosoftware.android.packetcapture") && warned.add("jp.co.taosoftware.android.packetcapture")) { //tPacketCapture
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق tPacketCapture - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.minhui.networkcapture.pro") && warned.add("com.minhui.networkcapture.pro")) { //NetKeeper
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق NetKeeper - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("de.feuerbergsoftware.ssl_checker") && warned.add("de.feuerbergsoftware.ssl_checker")) { //SSL Toolkit
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق SSL Toolkit - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("app.greyshirts.sslcapture") && warned.add("app.greyshirts.sslcapture")) { //Packet Capture
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق Packet Capture - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("com.minhui.networkcapture") && warned.add("com.minhui.networkcapture")) { //NetCapture
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق NetCapture - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                            if (appInstalledOrNot("ch.rmy.android.http_shortcuts") && warned.add("ch.rmy.android.http_shortcuts")) { //HTTP Request Shortcuts
                                val builder1 = AlertDialog.Builder(this@FindSearch)
                                builder1.setMessage("يرجى حذف التطبيق HTTP Request Shortcuts - لإستخدام هذا التطبيق")
                                val alert11 = builder1.create()
                                alert11.setCancelable(false)
                                alert11.show()
                            } else {
                                println("Your Phone Is Clean")
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }.also { pollers.add(it) }.start()


        // The banner view is built in code rather than inflated. It is added to the adView
        // container further down.
        val adView = AdView(this)

        adView.adSize = AdSize.SMART_BANNER
        // The SDK is initialised with the remote-config app id before the banner's first load
        // request is built.
        MobileAds.initialize(applicationContext, admobAppId)
        adView.adUnitId = admobBannerId
        val adRequestBuilder = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        adView.loadAd(adRequestBuilder.build())
        val mLayout = findViewById<RelativeLayout>(R.id.adView)
        // adSize was assigned just above, so this condition holds and the banner goes into the
        // container.
        if (adView.adSize != null || adView.adUnitId != null) {
            mLayout.addView(adView)
        }
        // These containers must exist before the adapter is built, because the adapter is handed
        // this same filtered list and later additions to it show up as rows.
        search = HashMap()
        nameList = ArrayList()
        filtered = ArrayList()
        mRecycler = findViewById(R.id.recyclerView)
        searchAdapter =
            SearchAdapter(this, filtered, progressBar)

        // Fetches the whole collection at once, sorted by its id field. On a failed task nothing
        // is added and the progress bar stays visible.
        FirebaseFirestore.getInstance().collection("allChannels")
                    .orderBy("id")
                    .get().addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Each document becomes one model from four string fields. Any field
                            // that is missing arrives as null.
                            for (doc: DocumentSnapshot in task.result.documents) {
                                val name = doc.getString("name")
                                val logo = doc.getString("logo")
                                val url = doc.getString("url")
                                val userAgent = doc.getString("userAgent")
                                val searchModel = SearchModel(name, logo, url, userAgent)
                                filtered.add(searchModel)
                                // The map accepts a null name as a key. If two documents share a
                                // name, both appear in the grid, but the map keeps only the later
                                // one in id order. Searches read the map, so they can return that
                                // one only.
                                search[name] = searchModel
                                // The adapter is told about each document as it is added, so a
                                // result of 50 documents triggers 50 full refreshes.
                                searchAdapter.notifyDataSetChanged()
                            }
                            // An empty collection binds no row, so the bar is ended here too.
                            progressBar.visibility = View.GONE
                        }
                    }
        // The completion listener above runs on the main thread after onCreate returns, so the
        // adapter and layout set here are in place before the first row is added.
        mRecycler.adapter = searchAdapter
        // The column count comes from an integer resource, so resource qualifiers can give it
        // different values per configuration.
        val numberOfColumns = resources.getInteger(R.integer.number_of_grid_category)
        mRecycler.layoutManager = GridLayoutManager(this, numberOfColumns)
        mRecycler.setHasFixedSize(true)

        val vpnManger = remoteConfig.getString("vpn")
        // Only the exact value "off" skips the VPN poller. Any other value starts it.
        if ("off" == vpnManger) {
            print("App Codding By Jane Doe")
        }
        else{
            // This has the same shape as the package poller: sleep one second, then run the check
            // on the UI thread, and exit on interrupt.
            object : Thread() {
                override fun run() {
                    try {
                        while (!isInterrupted) {
                            sleep(1000)
                            runOnUiThread {
                                checkVPN()
                            }
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }.also { pollers.add(it) }.start()
        }
        // The certificate check runs last, after both pollers and the Firestore query have
        // started. If it calls finish, onDestroy still interrupts the pollers.
        adilMokhtari()
    }

    // Closes the screen unless the app is signed with the expected certificate
    private fun adilMokhtari() {
        val f = PackageManager.GET_SIGNATURES
        // GET_SIGNATURES fills the signatures array of this app's own package info, and the check
        // below reads only its first entry.
        @SuppressLint("PackageManagerGetSignatures") val p = packageManager.getPackageInfo(packageName, f)
        val s = p.signatures
        // toCharsString renders the certificate's encoded bytes as a hex string, which matches the
        // format of the literal it is compared with.
        val cert = s[0].toCharsString()
        // The match must be exact. Any other first signing certificate shows the R.string.imp
        // toast for a long duration and closes the activity.
        if ("308202bd308201a5a00302010202044ef9e4c5300d06092a864886f70d01010b0500300f310d300b060355040313046164696c301e170d3230303931323136343031385a170d3435303930363136343031385a300f310d300b060355040313046164696c30820122300d06092a864886f70d01010105000382010f003082010a028201010080d49d9593f8d37c6fb585e1476bcbe42f20e91c673a8e9db12814631224911ea3da31ee563cd325ec8a2ca362a20135552e7acb0f3d15ede9abf9cff4a5541a903899f55773b2e125b7bd263391dbded3791fbb666bcc8af326dc5d89c11a9aa2d22a38024ce737492ef7ecd232c8c44a395d933764554fdfed8c3c0f0c1d0b2028ba1f105494a7c713130d1881dfa3dbc742a1a5d6987f701cb80b63ab85c9f01a9236cf3a6c36849157caecfa16f0539779e7f4905c9866f74710cb1cfa169453eaad576f1ee7735678fce4403fcc128748649dff78fff3c725b74c342a54bac73bff68cbe1effaef5d1a4e28b221ac35dc57675ee3622d12f6d3dc527a8d0203010001a321301f301d0603551d0e04160414d001a915bdf395988b946049ceff1d1be97d6233300d06092a864886f70d01010b05000382010100772ab86d83009bc27a4738c64ef7284253847aa02766fdf98adb6cf8b3fc4c406e84344361faad8807d342f77cf46e7ab7f58bded1158d56fcd30f100053040028bc48aa30e309317a1ff999710293762798ff6bdf7d5272f01b34bb7768eb647905709e7443f26056d95246cef78b0f44497bab55e60518a0e0c0d5bda1f6e81225a5ebb0fd5f99ee3f74f7d950b1d76a6a6e22395aebeb17944a0631d06418c31598afdf4fda5d15eb122c0f28a6337928592e2f77f175b20d9f5d76e0c2a8f5e974e72cc4fc21935c8a23618daad95d8b97a5c24de3e844aa14fef988eb8b874b0ed1b49fc8b4e6b72f6d98a3a2f5e909b63a1f8e4223efbaead72dab983c" == cert) {
            print("Clean")
        } else {
            Toast.makeText(applicationContext, R.string.imp, Toast.LENGTH_LONG)
                .show()
            finish()
        }
    }

    private fun checkVPN() {
        // prepare returns an Intent when the user still has to grant VPN consent, and null when
        // this app already holds it. The null case is routed straight to onActivityResult as
        // RESULT_OK with request code 0. One consent screen is open at a time.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            if (!vpnAsked) startActivityForResult(
                intent,
                0
            )
            // vpnAsked is set even on ticks that did not start a screen, which keeps later ticks
            // quiet until onActivityResult clears it. Trace: on tick 1 consent is missing, so the
            // screen opens and the flag is set. On ticks 2 and 3 the flag is set, so nothing
            // opens. After the user declines, the flag is cleared and tick 4 opens the screen
            // again.
            vpnAsked = true
        } else onActivityResult(0, RESULT_OK, null)
    }

    private fun startServiceCompat(intent: Intent) {
        try {
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is reached both from a real consent screen and from the direct call in checkVPN. It
     * ignores requestCode, so any result arriving here clears vpnAsked.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        vpnAsked = false
        // RESULT_OK comes either from the user granting consent or from checkVPN finding consent
        // already held. In the second case this runs on every tick of the VPN poller.
        if (resultCode == RESULT_OK) {
            startServiceCompat(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
        }
    }

    override fun onDestroy() {
        // The pollers are interrupted before the activity is torn down. A thread that is sleeping
        // exits through its catch, and one that is between sleeps stops at its next loop test.
        pollers.forEach { it.interrupt() }
        super.onDestroy()
    }

    /**
     * The uri parameter is a package name. The lookup returning means the package is visible as
     * installed, and NameNotFoundException means it is not. Any other exception is not caught and
     * reaches the caller, which here is the package poller's UI-thread block.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_main, menu)
        val item = menu.findItem(R.id.app_bar_search)
        // The cast assumes the menu resource gives this item a framework SearchView as its action
        // view, and it fails if that is not so.
        val searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on every text change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // This runs on every keystroke, including when the text is cleared to nothing.
                searchInRecycler(newText)
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    private fun searchInRecycler(query: String) {
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        // This empties the list object the current adapter holds, which before the first search is
        // the list of all loaded documents. The map search is left intact, so later searches still
        // draw from the full data.
        filtered.clear()
        // The field now points at the list that SearchFirestore returns for this query and map.
        filtered = SearchFirestore.getFieldValue(search, query)
        // Each call builds a new adapter and a new grid layout manager, with the column count
        // reread from the resource, rather than updating the existing ones.
        searchAdapter =
            SearchAdapter(this, filtered, progressBar)
        val numberOfColumn = resources.getInteger(R.integer.number_of_grid_category)
        mRecycler.layoutManager = GridLayoutManager(this, numberOfColumn)
        mRecycler.adapter = searchAdapter
        // The new adapter has just been attached, so this refresh only asks the grid to bind the
        // new list.
        searchAdapter.notifyDataSetChanged()
    }

}
