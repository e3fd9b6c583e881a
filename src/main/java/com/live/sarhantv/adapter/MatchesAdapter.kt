/*
 * Shows a live Firestore query of matches as cards. Each card has team names, logos, an optional
 * leg header and a status text worked out from the match's start and end times against the device
 * clock. FirestoreRecyclerAdapter passes each snapshot row to onBindViewHolder, which hides the
 * shared progress bar and hands the model to the holder's init. Tapping a card opens LiveActivity
 * with both team names and the match's channelsID.
 */
package com.live.sarhantv.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.live.sarhantv.R
import com.live.sarhantv.models.MatchModel
import com.live.sarhantv.ui.LiveActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MatchesAdapter(
    options: FirestoreRecyclerOptions<MatchModel>,
    private val progressBar: ProgressBar
) : FirestoreRecyclerAdapter<MatchModel, MatchesAdapter.MatchesViewHolder>(options) {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = MatchesViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_match, parent, false)
    )

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun getDate(): String{
        val date = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd",  Locale.ENGLISH)
        date.add(Calendar.DAY_OF_MONTH, 0)
        return  sdf.format(date.time)
    }

    override fun onBindViewHolder(
        holder: MatchesViewHolder, position: Int, model: MatchModel
    ) {
        // This runs on the first bound row. With an empty query result no row is bound, and
        // onDataChanged hides the bar.
        progressBar.visibility = View.GONE
        holder.init(model)
    }

    // Every snapshot, an empty one too, ends the loading spinner.
    override fun onDataChanged() {
        progressBar.visibility = View.GONE
    }

    /**
     * Declared inner so that init can call the outer getDate.
     */
    inner class MatchesViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val team1 = root.findViewById<TextView>(R.id.team1)
        private val team2 = root.findViewById<TextView>(R.id.team2)
        private val status = root.findViewById<TextView>(R.id.status)
        private val header = root.findViewById<LinearLayout>(R.id.header)
        private val leg = root.findViewById<TextView>(R.id.leg)
        private val imgLeg = root.findViewById<ImageView>(R.id.img_pic)
        private val logo_team1 = root.findViewById<ImageView>(R.id.logo_team1)
        private val logo_team2 = root.findViewById<ImageView>(R.id.logo_team2)
        private val CardMatches = root.findViewById<CardView>(R.id.CardMatches)

        fun init(model: MatchModel) {

            // Midnight today, in the same yyyy-MM-dd HH:mm shape as the other times, so every
            // status check below is a plain string comparison; the zero-padded fields make text
            // order follow time order.
            val dateNow = getDate()+" 00:00"

            // startTime is read as whole seconds and scaled to milliseconds, and any value whose
            // text is not a whole number makes toLong throw.
            val startMillis = model.startTime.toString().toLong() * 1000
            val gmtTime = Date(startMillis)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val startDate = simpleDateFormat.format(gmtTime)

            val endMillis = model.endTime.toString().toLong() * 1000
            val gmtTime3 = Date(endMillis)
            val simpleDateFormat3 = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val endDate = simpleDateFormat3.format(gmtTime3)

            val simpleDateFormat2 = SimpleDateFormat("hh:mm a")
            val startTime = simpleDateFormat2.format(gmtTime)

            val simpleDateFormatNow = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // The formatted start is parsed back so that 20 minutes can be subtracted, and the
            // seconds are already dropped; for example, a 21:00 start gives a ready mark of 20:40.
            val dd = simpleDateFormatNow.parse(startDate)
            val c2 = Calendar.getInstance()
            c2.time = dd!!
            c2.add(Calendar.MINUTE, -20)
            val startDateReadyFullTime = simpleDateFormatNow.format(c2.time)

            val simpleDateFormatY = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val date = Calendar.getInstance()
            val currentTime = simpleDateFormatY.format(date.time)


            // (current time) between (00:00 - 20 minutes from match time) upcoming
            if (currentTime >= dateNow && currentTime <= startDateReadyFullTime) {
                status.text = startTime
            }

            // (current time) between (20 minutes from match time - match start time) upcoming SOON
            else if (currentTime in startDateReadyFullTime..startDate) {
                status.text = "تبدأ قريبًا"
            }

            // (current time) between (match start time - match end time) Live
            else if (currentTime in startDate..endDate) {
                status.text = "جارية حاليا"
            }

            // (current time) finished
            else{
                status.text = "انتهت المباراة"
            }
            team1.text = model.team_name1
            team2.text = model.team_name2

            // A null leg does not equal the empty string, so only an empty leg hides the header.
            // Both branches set the visibility because a recycled row keeps its last value.
            if (model.leg == ""){
                header.visibility = View.GONE
            }
            else{
                header.visibility = View.VISIBLE
            }

            leg.text = model.leg

            // Exceptions thrown while starting the Glide load are printed, and the rest of the row
            // still binds.
            try {
                Glide.with(itemView).load(model.imgLeg).into(imgLeg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                Glide.with(itemView).load(model.team_logo1).into(logo_team1)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                Glide.with(itemView).load(model.team_logo2).into(logo_team2)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val context = itemView.context
            // This is set on every bind and replaces the listener a recycled holder had, so a tap
            // opens the match that is shown now.
            CardMatches.setOnClickListener {
                val intent = Intent(context, LiveActivity::class.java)
                intent.putExtra("team_name1", model.team_name1)
                intent.putExtra("team_name2", model.team_name2)
                intent.putExtra("key", model.channelsID)
                context.startActivity(intent)
            }
        }
    }
}
