/*
 * Shows one series' episodes in a grid, fed live from the Firestore "allSerie" collection,
 * filtered by the "key" extra and ordered by "id". The query goes into FirestoreRecyclerOptions
 * for SerieAdapter, which also gets the progress bar. The adapter listens for snapshots only
 * between onStart and onStop.
 */
package com.live.sarhantv.ui

import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.live.sarhantv.R
import com.live.sarhantv.adapter.SerieAdapter
import com.live.sarhantv.models.SerieModel

/**
 * The episodes of the series that CateSerieAdapter opens with the extras "key" and "name".
 */
class SeriesActivity : AppCompatActivity() {

    /**
     * Set in onCreate, which runs before onStart and onStop use it.
     */
    private lateinit var mAdapter: SerieAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)
        // The window title is the series name, or null when the extra is missing.
        title = intent.getStringExtra("name")

        val mRecycler = findViewById<RecyclerView>(R.id.recyclerView)
        mRecycler.setHasFixedSize(true)
        mRecycler.layoutManager =
            GridLayoutManager(this, resources.getInteger(R.integer.number_of_grid_vod))
        // orderBy leaves out documents that have no "id" field.
        val mQuery = FirebaseFirestore.getInstance().collection("allSerie")
            .whereEqualTo("category", intent.getStringExtra("key")).orderBy("id")
        val options = FirestoreRecyclerOptions.Builder<SerieModel>()
            .setQuery(mQuery, SerieModel::class.java)
            .build()
        mAdapter = SerieAdapter(options, findViewById<ProgressBar>(R.id.progress))
        mRecycler.adapter = mAdapter
    }

    override fun onStart() {
        super.onStart()
        mAdapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        mAdapter.stopListening()
    }
}
