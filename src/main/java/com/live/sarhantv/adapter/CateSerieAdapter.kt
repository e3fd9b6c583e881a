/*
 * Binds a Firestore query of series categories to a RecyclerView, one card per document, and opens
 * SeriesActivity for the card that is tapped. FirestoreRecyclerAdapter hands each document over
 * already mapped to CateSerieModel. onCreateViewHolder inflates item_movies, onBindViewHolder
 * passes the model to the holder's init, and both binding and onDataChanged hide the progress bar
 * supplied by the caller. As with any FirestoreRecyclerAdapter, rows appear only while it is
 * listening, through startListening or a lifecycle owner set in the options.
 */
package com.live.sarhantv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.live.sarhantv.R
import com.live.sarhantv.models.CateSerieModel
import com.live.sarhantv.ui.SeriesActivity

class CateSerieAdapter(
    options: FirestoreRecyclerOptions<CateSerieModel>,
    private val progressBar: ProgressBar
) :
    FirestoreRecyclerAdapter<CateSerieModel, CateSerieAdapter.CateSerieViewHolder>(options) {

    override fun onBindViewHolder(
        holder: CateSerieViewHolder,
        position: Int,
        model: CateSerieModel
    ) {
        // The shared progress bar is hidden once any row binds. An empty result is handled by
        // onDataChanged.
        progressBar.visibility = View.GONE
        holder.init(model)
    }

    // Every snapshot, an empty one too, ends the loading spinner.
    override fun onDataChanged() {
        progressBar.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CateSerieViewHolder {
        return CateSerieViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_movies, parent, false)
        )
    }

    /**
     * Looks up its title, poster and card views once, when the holder is created, and reuses them
     * each time the row is rebound. The context is taken from the row view and is used to start
     * the next screen.
     */
    inner class CateSerieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.titlemovies)
        private val logo: ImageView = itemView.findViewById(R.id.poster)
        private val card: CardView = itemView.findViewById(R.id.channels_card)
        private val context: Context = itemView.context

        fun init(model: CateSerieModel) {
            name.text = model.name
            // Only exceptions thrown while the request is being set up land in this catch. A
            // failed image download is handled inside Glide and does not reach it.
            try {
                Glide.with(itemView).load(model.logo).into(logo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The listener is set again on every bind, so a recycled card always opens the series
            // of the model it shows now. The document key and name travel as the "key" and "name"
            // extras.
            card.setOnClickListener {
                val intent = Intent(context, SeriesActivity::class.java)
                intent.putExtra("key", model.key)
                    .putExtra("name", model.name)
                context.startActivity(intent)

            }
        }
    }
}
