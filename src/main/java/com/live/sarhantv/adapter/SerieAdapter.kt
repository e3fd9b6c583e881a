/*
 * Binds a live Firestore query of series to poster cards that use the same item_movies layout as
 * movies, and launches a player on tap. onBindViewHolder hides the shared progress bar for each
 * row and hands the model to the holder's init. init sets the title and poster and installs a
 * click handler that chooses between the web player and PlayerActivity by userAgent.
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
import com.live.sarhantv.models.SerieModel
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb

class SerieAdapter(
    options: FirestoreRecyclerOptions<SerieModel>,
    private val progressBar: ProgressBar
) : FirestoreRecyclerAdapter<SerieModel, SerieAdapter.SerieViewHolder>(options) {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = SerieViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_movies, parent, false)
    )

    override fun onBindViewHolder(
        holder: SerieViewHolder, position: Int, model: SerieModel
    ) {
        progressBar.visibility = View.GONE
        holder.init(model)
    }

    // Every snapshot, an empty one too, ends the loading spinner.
    override fun onDataChanged() {
        progressBar.visibility = View.GONE
    }

    inner class SerieViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val name = root.findViewById<TextView>(R.id.titlemovies)
        private val logo = root.findViewById<ImageView>(R.id.poster)
        private val card = root.findViewById<CardView>(R.id.channels_card)

        /**
         * Taken from the inflated row when the holder is built, and used to start the player
         * activity chosen on tap.
         */
        private val context = itemView.context

        fun init(model: SerieModel) {
            name.text = model.name
            try {
                // If starting the Glide load throws, the error is printed and the title and click
                // handler are still set.
                Glide.with(itemView).load(model.poster).into(logo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The value "web" sends the url to PlayerWeb as lnk. An empty userAgent sends it to
            // PlayerActivity labelled app, and any other userAgent, null included, is forwarded
            // unchanged. The listener is reset on every bind, so a recycled card opens the series
            // it now shows.
            card.setOnClickListener {
                if (model.userAgent == "web") {
                    context.startActivity(
                        Intent(context, PlayerWeb::class.java)
                            .putExtra("lnk", model.url)
                    )
                } else {
                    context.startActivity(
                        if (model.userAgent == "") {
                            // url!! throws on tap when the series has no url. Otherwise the same
                            // url becomes the intent's data Uri and its link extra.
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
