/*
 * Lists the current day's match documents from Firestore, sorted by start time, in a vertical list
 * driven by a FirestoreRecyclerAdapter. The collection is picked from the date when the view is
 * created, so a view that stays open keeps reading that day's collection. onStart and onStop start
 * and stop the adapter, and onDestroyView removes the snapshot listener. The Remote Config keys
 * "vpn" and "root" gate a VPN consent request and a rooted-device dialog that ends the process.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.MatchesAdapter
import com.live.sarhantv.models.MatchModel
import com.scottyab.rootbeer.RootBeer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.system.exitProcess

class MatchesFragemnt : Fragment() {

    private lateinit var mAdapter: MatchesAdapter
    private lateinit var mRecycler:RecyclerView
    private lateinit var mDatabase:FirebaseFirestore
    private lateinit var mRefer:CollectionReference
    private lateinit var ref: CollectionReference
    /**
     * Assigned in initData and removed in onDestroyView, which ties the listener to the view's
     * lifetime.
     */
    private lateinit var mRegistration: ListenerRegistration

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.content_main,container,false)
        initData(root)
        return root
    }

    private fun initData(root: View) {

        val mProgress = root.findViewById<ProgressBar>(R.id.progress)

        mRecycler = root.findViewById(R.id.recyclerView)
        mRecycler.setHasFixedSize(true)
        mRecycler.layoutManager = LinearLayoutManager(context)
        val database = FirebaseFirestore.getInstance()
        // The path runs through collection event, then document all, then a collection named by
        // getDate, so each day's matches sit in their own collection.
        ref = database.collection("event").document("all").collection(getDate())
        // Firestore's orderBy leaves out documents that lack the startTime field, so such
        // documents never reach the list.
        val query = ref.orderBy("startTime")
        val option = FirestoreRecyclerOptions.Builder<MatchModel>().setQuery(query,MatchModel::class.java).build()


        mAdapter = MatchesAdapter(option,mProgress)

            mRecycler.adapter = mAdapter


        // This listens on the unordered collection rather than the query. Only the document count
        // is used, so ordering does not matter here; a failed query counts as none. The view's end
        // removes it.
        mRegistration = ref.addSnapshotListener { documentSnapshots, firebaseFirestoreException ->
            if (documentSnapshots != null && documentSnapshots.documents.size > 0){
                mRecycler.layoutAnimation = AnimationUtils.loadLayoutAnimation(context,R.anim.layout_animation)
            }else{
                print("App Codding By Sam Carter")
            }
        }

        val mRemote = FirebaseRemoteConfig.getInstance()
        val vpn = mRemote.getString("vpn")
        // Any value other than exactly "on" skips the VPN request.
        if (vpn == "on"){
            checkVPN()
        }else{
            print("App Codding By Sam Carter")
        }





    }

    /**
     * prepare gives an intent while VPN consent is still needed and null once it is granted. The
     * null case calls onActivityResult with RESULT_OK itself, so both outcomes meet in one
     * handler.
     */
    private fun checkVPN() {
        val intent = VpnService.prepare(context)
        if (intent != null) {
            startActivityForResult(intent, 0)
        } else {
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

    /**
     * requestCode is ignored, so any RESULT_OK result delivered here is handled the same way as
     * the VPN consent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            startServiceCompat(
                Intent(context, MainActivity::class.java)
            )
        }
    }

    /**
     * Removes the listener before the view is torn down, so its callback no longer touches this
     * view's recycler.
     */
    override fun onDestroyView() {
        mRegistration.remove()
        super.onDestroyView()
    }

    /**
     * Relies on mAdapter from onCreateView, which runs first. When "root" is "on" and the device
     * is rooted, the non-cancelable dialog replaces startListening, and its button ends the
     * process.
     */
    override fun onStart() {
        super.onStart()
        val mRemoteConfig = FirebaseRemoteConfig.getInstance()
        val root = mRemoteConfig.getString("root")
        if (root == "on"){
            val rootBeer = RootBeer(context)
            if (rootBeer.isRooted){
                AlertDialog.Builder(context).setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false)
                    .setPositiveButton("ok") { dialog, which -> exitProcess(0) }.show()
            }else{
                mAdapter.startListening()
            }
        }else{
            mAdapter.startListening()
        }
    }

    /**
     * Mirrors onStart: with the switch on and a rooted device, it shows the dialog again and skips
     * stopListening.
     */
    override fun onStop() {
        super.onStop()
        val mRemoteConfig = FirebaseRemoteConfig.getInstance()
        val root = mRemoteConfig.getString("root")
        if (root == "on"){
            val rootBeer = RootBeer(context)
            if (rootBeer.isRooted){
                AlertDialog.Builder(context).setMessage("Your device is rooted. you can not use this app into rooted device.")
                    .setCancelable(false)
                    .setPositiveButton("ok") { dialog, which -> exitProcess(0) }.show()
            }else{
                mAdapter.stopListening()
            }
        }else{
            mAdapter.stopListening()
        }
    }


    /**
     * Uses the pattern yyyy-MM-dd, which gives a four-digit year and a two-digit month and day
     * joined by hyphens. Locale.ENGLISH keeps ASCII digits whatever the device locale.
     * Calendar.getInstance uses the device time zone, so the day follows local time.
     */
    private fun getDate() :String{
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        calendar.add(Calendar.DATE,0)
        return formatter.format(calendar.time)
    }
}
