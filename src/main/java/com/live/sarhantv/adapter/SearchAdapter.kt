/*
 * Shows a fixed in-memory list of search results as channel cards and opens a player when one is
 * tapped. getItemCount and onBindViewHolder both read nameList by position. The holder's init
 * fills in the name and logo and picks the player activity from the model's userAgent. Unlike the
 * Firestore adapters, nothing here watches for data changes.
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
import com.live.sarhantv.R
import com.live.sarhantv.models.SearchModel
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb

/**
 * nameList is a var. Assigning a new list changes what getItemCount and onBindViewHolder read, but
 * rows already on screen are redrawn only after a notify call on the adapter.
 */
class SearchAdapter(
    var context: Context,var nameList: List<SearchModel>, private val progressBar: ProgressBar): RecyclerView.Adapter<SearchAdapter.SearchHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int
        ): SearchAdapter.SearchHolder {
            return SearchHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_channels, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SearchHolder, position: Int) {
            // init runs before the bar is hidden, so an exception thrown in init leaves the
            // progress bar showing.
            holder.init(nameList[position])
            // This runs after the first row binds; FindSearch ends the bar for an empty channel list.
            progressBar.visibility = View.GONE
        }

        override fun getItemCount(): Int {
            return nameList.size
        }

        inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val name: TextView = itemView.findViewById(R.id.channel_name)
            private val logo: ImageView = itemView.findViewById(R.id.channel_image)
            private val card: CardView = itemView.findViewById(R.id.card)
            /**
             * The row's own context, used only for Glide; the click handler starts activities from
             * the context passed into the adapter's constructor.
             */
            private val contextADIL = itemView.context

            fun init(model: SearchModel) {
                name.text = model.name
                try {
                    Glide.with(contextADIL).load(model.logo).into(logo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A userAgent of "web" opens PlayerWeb with the url under lnk. An empty string
                // opens PlayerActivity with userAgent set to app, and any other value is passed
                // through as is. Because the listener is set on each bind, a recycled card never
                // keeps an older model.
                card.setOnClickListener {
                    if (model.userAgent == "web") {
                        context.startActivity(
                            Intent(context, PlayerWeb::class.java)
                                .putExtra("lnk", model.url)
                        )
                    } else {
                        context.startActivity(
                            if (model.userAgent == "") {
                                // The url is sent twice, once as the intent's data Uri and once as
                                // the link extra.
                                Intent(context, PlayerActivity::class.java)
                                    .setAction("com.google.android.exoplayer.demo.action.VIEW")
                                    .setData(Uri.parse(model.url))
                                    .putExtra("link", model.url)
                                    .putExtra("userAgent", "app")
                            } else {
                                Intent(context, PlayerActivity::class.java)
                                    .setAction("com.google.android.exoplayer.demo.action.VIEW")
                                    .setData(Uri.parse(model.url))
                                    .putExtra("link", model.url)
                                    .putExtra("userAgent", model.userAgent)
                            }
                        )
                    }
                }
            }
        }
}
