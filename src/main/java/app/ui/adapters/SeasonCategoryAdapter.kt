/*
 * Lists season names as clickable rows and enlarges the one that matches selectedSeason. A null
 * seasonNames list yields no rows. Each row's title and outer layout get a StringClickListener for
 * the season value, flagged 1 and 0 respectively.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemActionListener
import app.core.AppUtils
import com.velbevel.super4k.R

class SeasonCategoryAdapter(
    val seasonNames: ArrayList<String>?,
    var context: Context,
    var selectedSeason: String?,
    @JvmField val listener: ItemActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = seasonNames?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SeasonCategoryHolder
        val seasonValue = seasonNames?.get(position)
        // A null entry is displayed as AppUtils.formatSeason applied to an empty string.
        holder.titleView.text = AppUtils.formatSeason(seasonValue ?: "")

        holder.titleView.setOnClickListener(StringClickListener(this, seasonValue, 1))
        holder.layoutOuter.setOnClickListener(StringClickListener(this, seasonValue, 0))

        // Matching ignores case: with selectedSeason "season 2", the value "Season 2" gets 22f and
        // every other row gets 16f. Setting the size on each bind resets recycled rows, and an
        // empty or null value is never enlarged.
        holder.titleView.textSize =
            if (seasonValue.isNullOrEmpty() || !seasonValue.equals(selectedSeason, true)) 16f
            else 22f
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(context)
            .inflate(
                R.layout.custom_seasoncat,
                viewGroup,
                false
            )
        return SeasonCategoryHolder(itemView)
    }

    inner class SeasonCategoryHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {

        val titleView: TextView = viewItem.findViewById(R.id.tv_title)
        val layoutOuter: LinearLayout = viewItem.findViewById(R.id.ll_outer)
    }
}
