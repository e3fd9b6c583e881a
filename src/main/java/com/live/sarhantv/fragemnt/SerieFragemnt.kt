/*
 * Lists the "allCateSerie" Firestore collection, sorted by id, in a grid, where a CateSerieAdapter
 * binds each document as a CateSerieModel and controls the progress bar. initData, called from
 * onCreateView, creates the adapter before onStart and onStop switch its snapshot listening on and
 * off. Two Remote Config string flags change the flow. When "vpn" is "on", setup requests VPN
 * consent. When "root" is "on", every start and stop first checks for root, and if root is found,
 * a dialog that cannot be dismissed offers only a button that kills the process.
 */
package com.live.sarhantv.fragemnt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.CateSerieAdapter
import com.live.sarhantv.models.CateSerieModel
import com.scottyab.rootbeer.RootBeer

class SerieFragemnt : Fragment() {

    private lateinit var mRecycler: RecyclerView
    /**
     * Assigned only in initData; the lifecycle callbacks below read it directly, relying on
     * onCreateView having run first.
     */
    private lateinit var mAdapter: CateSerieAdapter
    private lateinit var mDatabase: FirebaseFirestore
    private lateinit var mRefer: CollectionReference

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.content_main, container, false)
        initData(root)
        return root
    }

    private fun initData(root: View) {
        val progress = root.findViewById<ProgressBar>(R.id.progress)
        mRecycler = root.findViewById(R.id.recyclerView)
        mRecycler.setHasFixedSize(true)
        // Columns are read from the same integer resource the movies grid uses, so both grids
        // share one width setting.
        mRecycler.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.number_of_grid_vod))
        mRecycler.layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation)
        mDatabase = FirebaseFirestore.getInstance()
        mRefer = mDatabase.collection("allCateSerie")
        // Because Firestore's orderBy skips documents without the ordered field, a series category
        // with no id field is never listed.
        val query = mRefer.orderBy("id")
        val options = FirestoreRecyclerOptions.Builder<CateSerieModel>()
            .setQuery(query, CateSerieModel::class.java)
            .build()
        // No snapshots are delivered until onStart calls startListening; until then the adapter
        // only holds the options and the progress bar.
        mAdapter = CateSerieAdapter(options, progress)
        mRecycler.adapter = mAdapter
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val p_vpn = mFirebaseRemoteConfig.getString("vpn")
        // Any flag value other than exactly "on" skips the consent request.
        if (p_vpn == "on") {
            checkVPN()
        } else {
            print("App Codding By Sample Author")
        }
    }

    // asks for VPN permission if it has not been granted yet
    private fun checkVPN() {
        // A null result means consent is already in place; a non-null Intent opens the system
        // dialog that asks the user.
        val intent = VpnService.prepare(context)
        if (intent != null) {
            startActivityForResult(intent, 0)
        } else {
            // Calling the handler directly with RESULT_OK lets the path where consent is already
            // granted share the code that runs after the user accepts.
            onActivityResult(0, Activity.RESULT_OK, null)
        }
    }

    private fun startServiceCompat(intent: Intent) {
        try {
            // This overwrites the intent's existing flags with this single flag.
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the direct call from checkVPN and a real activity result reach this point, since
        // requestCode is ignored.
        if (resultCode == Activity.RESULT_OK) {
            startServiceCompat(Intent(context, MainActivity::class.java))
        }
    }

    override fun onStart() { // chef if the apllication are runing on rooted device
        super.onStart()
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val p_root = mFirebaseRemoteConfig.getString("root")
        if (p_root == "on") { //mean that the root enable
            val rootBeer = RootBeer(context)
            // On a rooted device, the adapter is never started, and closing the dialog ends the
            // process, so the list never loads.
            if (rootBeer.isRooted) {
                AlertDialog.Builder(context)
                    .setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false)
                    .setPositiveButton(
                        "ok"
                    ) { dialog, id ->
                        System.exit(0)
                    }.show()
            } else {
                mAdapter.startListening()
            }
        } else {
            mAdapter.startListening()
        }
    }


    override fun onStop() {
        super.onStop()
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val p_root = mFirebaseRemoteConfig.getString("root")
        // Uses the same flag and root test as onStart, so stopListening runs under the same
        // conditions that started listening.
        if (p_root == "on") { //mean that the root enable
            val rootBeer = RootBeer(context)
            if (rootBeer.isRooted) {
                AlertDialog.Builder(context)
                    .setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false)
                    .setPositiveButton(
                        "ok"
                    ) { dialog, id ->
                        System.exit(0)
                    }.show()
            } else {
                mAdapter.stopListening()
            }
        } else {
            mAdapter.stopListening()
        }
    }

}
