/*
 * Shows one "Season N" row per season number for SeriesDetailActivity and highlights
 * selectedSeason with accent color and larger text. Tapping a row tells the activity to select
 * that season and then calls the listener's onActionComplete. selectedSeason is read only at bind
 * time, so rows restyle only when they are rebound.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionListener
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.super4k.R

class SeasonAdapter(
    val seasonNumbers: ArrayList<Int>,
    var selectedSeason: Int?,
    @JvmField val activity: SeriesDetailActivity,
    @JvmField var seasonListener: ActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class SeasonViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val outerLayout: LinearLayout = itemView.findViewById(R.id.ll_outer)
    }

    override fun getItemCount(): Int = seasonNumbers.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentHolder = holder as SeasonViewHolder
        val seasonNumber = seasonNumbers[position]
        // For example, seasonNumber 3 becomes the localized season label followed by " 3".
        val label = activity.getString(R.string.season) + " " + seasonNumber
        currentHolder.titleView.text = label

        currentHolder.itemView.setOnClickListener {
            // selectSeason runs before onActionComplete, and false is always passed as its second
            // argument.
            activity.selectSeason(seasonNumber, false); seasonListener.onActionComplete()
        }

        // Both branches set color and size because holders are recycled. With selectedSeason 2,
        // row 2 gets 22sp accent text and every other row gets 16sp white. A null selection leaves
        // all rows plain.
        if (selectedSeason == null || seasonNumber != selectedSeason) {
            currentHolder.titleView.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorWhite
                )
            )
            currentHolder.titleView.textSize = 16f

        } else {
            currentHolder.titleView.textSize = 22f
            // Focus moves to the selected season's row each time that row is bound.
            currentHolder.outerLayout.requestFocus()
            currentHolder.titleView.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorAccent
                )
            )

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.custom_seasoncat, viewGroup, false)
        return SeasonViewHolder(view)
    }
}
