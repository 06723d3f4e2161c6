/*
 * Fills a channel row's program name and progress bar from the first listing of a catch-up EPG
 * response, or shows the no-program text when the response or its listings are null or empty;
 * errors leave the row unchanged.
 */
package app.ui.adapters

import android.view.View
import app.callbacks.CatchUpEpgListener
import app.core.AppUtils
import app.query.PrefsHolder
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.super4k.R

class EpgCallback(
    val listener: ChannelListAdapter.ViewHolder,
    val adapter: ChannelListAdapter
) : CatchUpEpgListener {

    override fun onSuccess(model: SingleEPGModel?) {
        val epgList = model?.epgListings

        if (epgList.isNullOrEmpty()) {
            listener.programName.text = adapter.context.getString(R.string.no_program_found)
        } else {
            val currentEpg = epgList[0]
            listener.programName.visibility = View.VISIBLE
            listener.programName.text = AppUtils.clean(epgList[0].title ?: "")

            // A missing prefs object or key counts as true, which shows the bar; the bar is only
            // updated when both start and end times are present.
            val showProgress = PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true)
                ?: true

            if (showProgress) {
                val start = currentEpg.start
                val end = currentEpg.end
                if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                    listener.progressBar.visibility = View.VISIBLE
                    val progress = AppUtils.getProgressPercent(
                        AppUtils.parseEpgTime(start),
                        AppUtils.parseEpgTime(end)
                    )
                    // A non-zero percentage is inverted, so 30 becomes 70; zero stays zero.
                    val adjustedProgress = if (progress != 0) 100 - progress else progress
                    listener.progressBar.progress = adjustedProgress
                }
            } else {
                listener.progressBar.visibility = View.GONE
            }
        }
    }

    override fun onError() {}
}
