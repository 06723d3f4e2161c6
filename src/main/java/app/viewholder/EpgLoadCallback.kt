/*
 * Fills a live-channel row's programme name and progress bar from a short-EPG answer. The callback
 * stores the holder together with the model the holder showed when the callback was built.
 * onSuccess drops the answer if the holder has since been bound to a different model, so a
 * recycled row keeps its new channel's text. Errors are ignored, which leaves the placeholder that
 * bindEpg wrote.
 */
package app.viewholder

import android.view.View
import app.core.AppUtils
import app.callbacks.CatchUpEpgListener
import app.query.PrefsHolder
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

class EpgLoadCallback(private val holder: LiveStreamViewHolder, private val boundModel: StreamDataModel? = holder.model) : CatchUpEpgListener {
    override fun onError() {}

    override fun onSuccess(model: SingleEPGModel?) {
        // A holder rebound to another row before this answer came keeps that row's programme.
        if (holder.model !== boundModel) return
        if (model?.epgListings.isNullOrEmpty()) {
            holder.programNameView.text = holder.context.getString(R.string.no_program_found)
        } else {
            // Only the first listing is used; any later entries are ignored.
            val data = model?.epgListings!![0]

            // Set Program Name
            holder.programNameView.visibility = View.VISIBLE
            holder.programNameView.text =
                AppUtils.clean(model?.epgListings!![0].title ?: "")

            // Update Time & Progress Bar
            val startTime = data.start
            val endTime = data.end

            if (startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
                // When either time is missing, this replaces the title written just above with the
                // not-found text.
                holder.programNameView.text = holder.context.getString(R.string.no_program_found)
                holder.startTimeView.text = ""
                holder.endTimeView.text = ""
            } else {
                // The "hideEpgProgressbar" preference defaults to true, and true shows the bar.
                if (PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true) ?: true) {
                    holder.progressView.visibility = View.VISIBLE
                    val start = AppUtils.parseEpgTime(startTime)
                    val end = AppUtils.parseEpgTime(endTime)
                    var progress = AppUtils.getProgressPercent(start, end)
                    // Any non-zero percentage is inverted: a value of 30 puts the bar at 70, while
                    // 0 stays 0.
                    if (progress != 0) progress = 100 - progress
                    holder.progressView.progress = progress
                } else {
                    holder.progressView.visibility = View.GONE
                }
            }
        }
    }
}
