/*
 * Binds EPG listings for one stream to catch-up rows, each with a cleaned title, an optional
 * description and an optional time range. onCreateViewHolder inflates a row and caches its views
 * in CatchUpHolder. onBindViewHolder fills those views from listings by position. Tapping the card
 * passes the listing to CatchUpListener; a long press shows the description in a toast.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.listeners.ClickHandler
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.super4k.R

class CatchUpAdapter(
    @JvmField val context: Context,
    @JvmField val streamId: String,
    val listings: ArrayList<EpgListing>,
    @JvmField val listener: CatchUpListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = listings.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CatchUpHolder; any other
        // holder type would throw ClassCastException.
        holder as CatchUpHolder
        val item = listings[position]

        holder.titleView.text =
            if (item.title.isNullOrEmpty()) "" else AppUtils.clean(item.title ?: "")

        holder.descriptionView.apply {
            // Both branches set visibility and text, so a recycled row never keeps the description
            // of the listing it showed before.
            if (!item.description.isNullOrEmpty()) {
                visibility = View.VISIBLE
                text = AppUtils.clean(item.description ?: "")
            } else {
                visibility = View.GONE
                text = ""
            }
        }

        val startRaw = item.start
        val endRaw = item.end
        // The range appears only when both raw times are non-empty. Each is parsed with
        // parseEpgTime, formatted, and joined by a hyphen; if either is missing the view is
        // hidden.
        if (!startRaw.isNullOrEmpty() && !endRaw.isNullOrEmpty()) {
            val s = AppUtils.parseEpgTime(startRaw)
            val e = AppUtils.parseEpgTime(endRaw)
            holder.timeView.visibility = View.VISIBLE
            holder.timeView.text =
                "${AppUtils.formatTime(s)}-${AppUtils.formatTime(e)}"
        } else holder.timeView.visibility = View.GONE

        holder.cardView.setOnClickListener {
            listener.onProgramClick(item)
        }
        // Returning true consumes the long press, so the card's click listener does not also fire
        // when the press ends.
        holder.cardView.setOnLongClickListener {
            Toast.makeText(context, item.description, Toast.LENGTH_LONG).show()
            true
        }
        // The outer layout gets its own click and long-click handlers built from the holder,
        // separate from the card's listeners.
        holder.layoutOuter.setOnClickListener(ClickHandler(holder))
        holder.layoutOuter.setOnLongClickListener(HolderLongClickListener(holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.catch_up_adapter_layout, parent, false)
        return CatchUpHolder(view)
    }

    class CatchUpHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        val titleView: TextView = viewItem.findViewById(R.id.tvTitle)
        val timeView: TextView = viewItem.findViewById(R.id.tvTime)
        val descriptionView: TextView = viewItem.findViewById(R.id.tvDescription)
        val nextIcon: ImageView = viewItem.findViewById(R.id.ivNext)
        val cardView: CardView = viewItem.findViewById(R.id.card_outer)
        val layoutOuter: LinearLayout = viewItem.findViewById(R.id.ll_outer)
    }

    interface CatchUpListener {
        fun onProgramClick(listing: EpgListing)
    }
}
