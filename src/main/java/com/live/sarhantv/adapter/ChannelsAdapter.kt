/*
 * Binds a Firestore query of channels to a RecyclerView and starts a player for the channel card
 * that is tapped. Documents arrive mapped to ChannelModel. onCreateViewHolder inflates
 * item_channels, onBindViewHolder passes the model to the holder's init, and binding or any data
 * change hides the caller's progress bar. The holder chooses the player from the model's
 * userAgent: the value "web" opens PlayerWeb, and any other value opens PlayerActivity with the
 * stream URL. Rows show only while the adapter is listening.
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

import com.bumptech.glide.Glide
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.live.sarhantv.R
import com.live.sarhantv.models.ChannelModel
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb

class ChannelsAdapter(
    options: FirestoreRecyclerOptions<ChannelModel>,
    private val progressBar: ProgressBar
) :
    FirestoreRecyclerAdapter<ChannelModel, ChannelsAdapter.ChannelsViewHolder>(options) {

    override fun onBindViewHolder(
        holder: ChannelsViewHolder,
        position: Int,
        model: ChannelModel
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelsViewHolder {
        return ChannelsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_channels, parent, false)
        )
    }

    /**
     * Finds the name, logo and card views of one item_channels row once, at creation. The context
     * taken from the row view is the one used to start either player.
     */
    inner class ChannelsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.channel_name)
        private val logo: ImageView = itemView.findViewById(R.id.channel_image)
        private val card: CardView = itemView.findViewById(R.id.card)
        private val context: Context = itemView.context

        fun init(model: ChannelModel) {
            name.text = model.name
            // Only failures thrown while the Glide request is set up reach this catch. A logo that
            // fails to download is handled inside Glide.
            try {
                Glide.with(itemView).load(model.logo).into(logo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The listener is reset on each bind, so a recycled card always plays the channel it
            // currently shows. userAgent is compared by exact string equality, so "Web" or " web"
            // fall through to the last branch.
            card.setOnClickListener {
                // PlayerWeb gets the URL under the extra name "lnk", not "link" as in the
                // PlayerActivity branches.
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
