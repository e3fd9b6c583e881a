/*
 * Binds a live Firestore query of movies to poster cards and starts playback when one is tapped.
 * Each snapshot row passes through onBindViewHolder, which hides the shared progress bar and calls
 * the holder's init. init shows the name and poster and sets a click handler that picks the player
 * from the model's userAgent.
 */
package com.live.sarhantv.adapter

import android.content.Intent
import android.net.Uri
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
import com.live.sarhantv.models.MoviesModel
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb

class MoviesAdapter(
    options: FirestoreRecyclerOptions<MoviesModel>,
    private val progressBar: ProgressBar
) : FirestoreRecyclerAdapter<MoviesModel, MoviesAdapter.MoviesViewHolder>(options) {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = MoviesViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_movies, parent, false)
    )

    override fun onBindViewHolder(
        holder: MoviesViewHolder, position: Int, model: MoviesModel
    ) {
        progressBar.visibility = View.GONE
        holder.init(model)
    }

    // Every snapshot, an empty one too, ends the loading spinner.
    override fun onDataChanged() {
        progressBar.visibility = View.GONE
    }

    inner class MoviesViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val name = root.findViewById<TextView>(R.id.titlemovies)
        private val logo = root.findViewById<ImageView>(R.id.poster)
        private val card = root.findViewById<CardView>(R.id.channels_card)

        /**
         * Read once per holder from the inflated row, and used later to start the player
         * activities.
         */
        private val context = itemView.context

        fun init(model: MoviesModel) {
            name.text = model.name
            try {
                // A failure to start the poster load is printed and does not stop the bind.
                Glide.with(itemView).load(model.poster).into(logo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Routes on userAgent. The value "web" opens PlayerWeb with the url under lnk. An
            // empty string opens PlayerActivity with userAgent set to app. Any other value, null
            // included, is passed through unchanged. The listener is replaced on each bind, so it
            // always uses the current model.
            card.setOnClickListener {
                if (model.userAgent == "web") {
                    context.startActivity(
                        Intent(context, PlayerWeb::class.java)
                            .putExtra("lnk", model.url)
                    )
                } else {
                    context.startActivity(
                        if (model.userAgent == "") {
                            // A null url makes url!! throw when the card is tapped. Otherwise the
                            // url goes both into the intent's data Uri and into the link extra.
                            Intent(context, PlayerActivity::class.java)
                                .setAction("com.google.android.exoplayer.demo.action.VIEW")
                                .setData(Uri.parse(model.url!!))
                                .putExtra("link", model.url)
                                .putExtra("userAgent", "app")
                        } else {
                            Intent(context, PlayerActivity::class.java)
                                .setAction("com.google.android.exoplayer.demo.action.VIEW")
                                .setData(Uri.parse(model.url!!))
                                .putExtra("link", model.url)
                                .putExtra("userAgent", model.userAgent)
                        }
                    )
                }
            }
        }
    }
}
