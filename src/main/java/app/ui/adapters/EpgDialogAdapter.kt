package app.ui.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.super4k.R

/**
 * compact shrinks both text views to 12 and the padding to 4. Because compact is fixed for the
 * adapter, every holder gets the same treatment.
 */
class EpgDialogAdapter(
    val context: Context,
    val listings: List<EpgListing>,
    val compact: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * @return the number of items in the list
     */
    override fun getItemCount(): Int {
        return listings.size
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Casting the holder to EpgDialogHolder
        holder as EpgDialogHolder

        // Getting the EpgListing item at the current position
        val epgListing = listings[position]

        // Getting the title, start, and end times of the program
        val title = epgListing.title ?: ""
        val startTime = epgListing.start
        val endTime = epgListing.end

        // Formatting the start and end times if available
        val timeRange = if (epgListing.isExternalEpg) {
            "${AppUtils.formatTime(epgListing.externalStartTimeStamp)}-" +
                    AppUtils.formatTime(epgListing.externalStopTimeStamp)
        } else {
            // Parsing the start and end times to timestamps
            if (startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
                ""
            } else {
                val startDate = AppUtils.parseEpgTime(startTime)
                val endDate = AppUtils.parseEpgTime(endTime)
                "${AppUtils.formatTime(startDate)}-${AppUtils.formatTime(endDate)}"
            }
        }

        // Setting the title in the titleView
        holder.titleView.text = "-${if (!epgListing.isExternalEpg) AppUtils.clean(title) else title}"
        if (compact) {
            holder.titleView.textSize = 12f
            holder.timeView.textSize = 12f
            // setPadding takes pixels, not dp.
            holder.outerLayout.setPadding(4, 4, 4, 4)
        }
        // Setting the time range in the timeView
        holder.timeView.text = timeRange
        // External descriptions are used as they are, while the others go through AppUtils.clean.
        val description = if (epgListing.isExternalEpg) {
            epgListing.description ?: ""
        } else
            AppUtils.clean(epgListing.description ?: "")
        // Shortening long descriptions behind a "view more" link
        if (description.length > 150) {
            holder.descriptionView?.isFocusable = true
            val shorttext = "${description.substring(0, 150)}..."

            val showmoreString = SpannableString("${shorttext}view more")
            // Both spans cover only the last 9 characters, the "view more" text.
            showmoreString.setSpan(
                ShowMoreSpan(description, this@EpgDialogAdapter, holder, showmoreString),
                showmoreString.length - "view more".length,
                showmoreString.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            showmoreString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                showmoreString.length - "view more".length,
                showmoreString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Setting the span to the TextView
            holder.descriptionView.text = showmoreString
            // Enabling clicks on the link span
            holder.descriptionView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            holder.descriptionView.text = description
        }
    }


    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating the layout for each item in the list
        val itemView = LayoutInflater
            .from(context)
            .inflate(
                R.layout.epg_dialog_adapter_layout,
                viewGroup,
                false
            )
        return EpgDialogHolder(itemView)
    }

    // ViewHolder class for holding views for each item in the list
    inner class EpgDialogHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {

        val titleView: TextView = viewItem.findViewById(R.id.tv_title)
        val timeView: TextView = viewItem.findViewById(R.id.tv_time)
        val descriptionView: TextView = viewItem.findViewById(R.id.tvDescription)
        val outerLayout: RelativeLayout = viewItem.findViewById(R.id.rlOuter)
    }
}
