/*
 * Fills a channel row from the first external EPG listing for a stream, requested synchronously
 * through EpgHelper with a count of one; with no listing the row shows the no-program text.
 */
package app.ui.adapters

import android.view.View
import app.core.AppUtils
import app.core.EpgHelper
import app.query.PrefsHolder
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

class ExternalEpgLoader(
    val model: StreamDataModel,
    val holder: ChannelListAdapter.ViewHolder,
    val adapter: ChannelListAdapter
) {

    fun load() {
        val result = EpgHelper.getEpgListings(model, 1)
        if (result.isNotEmpty()) {
            val listing = result[0]
            // Only an explicit false hides the bar; a null prefs object or an absent key shows it,
            // with a non-zero percentage inverted, 25 becoming 75.
            if (PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true) != false) {
                val progress = AppUtils.getProgressPercent(
                    listing.externalStartTimeStamp,
                    listing.externalStopTimeStamp
                )
                val adjusted = if (progress != 0) 100 - progress else progress
                holder.progressBar.progress = adjusted
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.progressBar.visibility = View.GONE
            }

            holder.programName.text = listing.title ?: ""
        } else {
            holder.programName.text = adapter.context.getString(R.string.no_program_found)
        }
    }


}
