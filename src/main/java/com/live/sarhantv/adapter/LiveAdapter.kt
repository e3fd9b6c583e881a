/*
 * Binds a Firestore query of live entries to a RecyclerView of name-only cards and starts a player
 * when one is tapped. Documents arrive mapped to LiveModel. onCreateViewHolder inflates item_live,
 * onBindViewHolder passes the model to the holder's init, and the caller's progress bar is hidden
 * on binding or on any data change. The holder picks the player from the model's userAgent: "web"
 * opens PlayerWeb, while an empty or any other value opens PlayerActivity. Rows appear only while
 * the adapter is listening.
 */
package com.live.sarhantv.adapter

import android.content.Context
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

import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.live.sarhantv.R
import com.live.sarhantv.models.LiveModel
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb

class LiveAdapter(
    options: FirestoreRecyclerOptions<LiveModel>,
    private val progressBar: ProgressBar
) :
    FirestoreRecyclerAdapter<LiveModel, LiveAdapter.LiveViewHolder>(options) {

    override fun onBindViewHolder(
        holder: LiveViewHolder,
        position: Int,
        model: LiveModel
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        return LiveViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_live, parent, false)
        )
    }

    /**
     * Keeps the logo, card and name views of one item_live row, found once at creation. The
     * context from the row view starts the player.
     */
    inner class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val channelsLogo: ImageView = itemView.findViewById(R.id.logo)
        private val channelsCard: CardView = itemView.findViewById(R.id.card)
        private val channelsName: TextView = itemView.findViewById(R.id.name)
        private val context: Context = itemView.context

        /**
         * Only the name is written here. The logo view found above is never filled in by this
         * adapter, so it shows whatever item_live itself sets.
         */
        fun init(model: LiveModel) {
            channelsName.text = model.name

            // The click listener is set again on each bind, so a recycled card plays the entry it
            // now shows. userAgent must equal "web" or "" exactly to take one of the first two
            // branches.
            channelsCard.setOnClickListener {
                // PlayerWeb reads the URL from the extra named "lnk", unlike "link" in the other
                // two branches.
                if (model.userAgent == "web") {
                    context.startActivity(
                        Intent(context, PlayerWeb::class.java)
                            .putExtra("lnk", model.url)
                    )
                } else if (model.userAgent == "") {
                    context.startActivity(
                        Intent(context, PlayerActivity::class.java)
                            .setAction("com.google.android.exoplayer.demo.action.VIEW")
                            .setData(Uri.parse(model.url))
                            .putExtra("link", model.url)
                            .putExtra("userAgent", "app")
                    )
                } else {
                    context.startActivity(
                        Intent(context, PlayerActivity::class.java)
                            .setAction("com.google.android.exoplayer.demo.action.VIEW")
                            .setData(Uri.parse(model.url))
                            .putExtra("link", model.url)
                            .putExtra("userAgent", model.userAgent)
                    )
                }
            }
        }
    }

}
