/*
 * Fills a grid with category documents from a Firestore collection, ordered by their id field,
 * through a FirestoreRecyclerAdapter. onCreateView builds the adapter and a snapshot listener.
 * onStart and onStop then start and stop the adapter, and onDestroyView removes the listener. Two
 * Remote Config switches gate extra checks: "vpn" runs a VPN consent request when the view is
 * built, and "root" blocks a rooted device with a dialog that ends the process.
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
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.live.sarhantv.MainActivity
import com.live.sarhantv.R
import com.live.sarhantv.adapter.CategoryAdapter
import com.live.sarhantv.models.CategoryModel
import com.scottyab.rootbeer.RootBeer

import kotlin.system.exitProcess

class CategoryFragemnt : Fragment() {

    private lateinit var mAdapter: CategoryAdapter
    private lateinit var mRecycler:RecyclerView
    private lateinit var mDatabase:FirebaseFirestore
    private lateinit var mRefer:CollectionReference
    /**
     * Set in initData and removed in onDestroyView, so the listener lives only as long as the
     * view.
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
        mRecycler.layoutManager = GridLayoutManager(context,resources.getInteger(R.integer.number_of_grid_category))
        mDatabase = FirebaseFirestore.getInstance()
        mRefer = mDatabase.collection("cccaaattteeegooory")
        // Ordering by id fixes the order of the grid cells. The same query feeds both the adapter
        // and the listener below.
        val query = mRefer.orderBy("id")
        val option = FirestoreRecyclerOptions.Builder<CategoryModel>().setQuery(query,CategoryModel::class.java).build()


        mAdapter = CategoryAdapter(option,mProgress)

        mRecycler.adapter = mAdapter

        // The layout animation is attached only once the query returns at least one document. An
        // empty result, or a failed query, leaves the grid without it. The view's end removes it.
        mRegistration = query.addSnapshotListener { documentSnapshots, firebaseFirestoreException ->
            if (documentSnapshots != null && documentSnapshots.documents.size > 0){
                mRecycler.layoutAnimation = AnimationUtils.loadLayoutAnimation(context,R.anim.layout_animation)
            }
        }




        val mRemote = FirebaseRemoteConfig.getInstance()
        val vpn = mRemote.getString("vpn")
        // Only the exact value "on" runs the check; any other value skips it.
        if (vpn == "on"){
            checkVPN()
        }else{
            print("App Codding By Sam Carter")
        }



    }

    /**
     * VpnService.prepare returns an intent while the user still has to grant VPN consent, and null
     * once consent is in place. The null case calls onActivityResult with RESULT_OK directly, so
     * both outcomes end in the same handler.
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
     * requestCode is not checked, so any RESULT_OK result this fragment receives takes this path,
     * not only the VPN consent.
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
     * Removing the listener before the view goes stops its callback from setting an animation on a
     * recycler whose view is gone.
     */
    override fun onDestroyView() {
        mRegistration.remove()
        super.onDestroyView()
    }

    /**
     * mAdapter is created in onCreateView, which the fragment lifecycle runs before onStart. With
     * "root" set to "on" on a rooted device, the adapter never starts listening, and the dialog's
     * only button calls exitProcess. setCancelable(false) stops the back key from dismissing the
     * dialog.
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
     * Repeats the onStart check. On a rooted device with the switch on, it shows the dialog again
     * and skips stopListening, matching the adapter that onStart left unstarted.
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


}
