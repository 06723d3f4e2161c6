/*
 * Binds a live-channel row: the base bind, the channel number, the progress bar's visibility and
 * the current programme. With "external_epg" on, which is the default, a main-thread coroutine
 * reads listings through EpgHelper and fills the views directly. With it off, a base URL and
 * stream id are built from preferences, and a short-EPG request is sent whose answer comes back
 * through EpgLoadCallback. The view fields are public so that callback can write them.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.core.AppUtils
import app.core.EpgHelper
import app.core.ShortEpgFetcher
import app.core.StreamUrlProcessor
import app.listeners.RemoveListener
import app.query.AppPreferences
import app.query.PrefsHolder
import app.ui.adapters.StreamAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveStreamViewHolder(
    itemView: View,
    callback: StreamAdapter.StreamListener,
    context: Context,
    categoryId: String?,
    streamType: String,
    removeListener: RemoveListener
) : StreamViewHolder(itemView, context, callback, categoryId, streamType, removeListener) {

    val channelNumberView: TextView = itemView.findViewById(R.id.textViewChannelNumber)
    val startTimeView: TextView = itemView.findViewById(R.id.textViewStartTime)
    val endTimeView: TextView = itemView.findViewById(R.id.textViewEndTime)
    val programNameView: TextView = itemView.findViewById(R.id.textViewCurrentProgramName)
    val progressView: ProgressBar = itemView.findViewById(R.id.progressTimeLine)

    /**
     * The coroutine started by the last bind. It is cancelled at the start of the next bind.
     */
    private var epgJob: Job? = null

    fun bindEpg(model: StreamDataModel?) {
        // Cancelling first stops a slower load for the previous channel from overwriting this row
        // after it has been recycled.
        epgJob?.cancel()
        bind(model)

        // Placeholder that stays if no programme is ever found.
        programNameView.text = context.getString(R.string.no_program_found)

        // model!! throws on null. A number of 0 or below writes nothing to this view.
        if (model!!.num > 0) {
            channelNumberView.text = model.num.toString()
        }

        if (PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true) ?: true) {
            progressView.visibility = View.VISIBLE
        } else {
            progressView.visibility = View.GONE
        }

        if (PrefsHolder.prefs?.getBoolean("external_epg", true) ?: true) {
            // The scope is not tied to the holder's lifecycle, so epgJob is the only handle for
            // stopping this work; the Main dispatcher keeps the view writes on the UI thread.
            epgJob = CoroutineScope(Dispatchers.Main).launch {
                // One listing is requested, and only index 0 is read.
                val epgList = EpgHelper.getEpgListings(model, 1)
                if (epgList.isNotEmpty()) {
                    val data = epgList[0]

                    if (PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true) ?: true) {
                        progressView.visibility = View.VISIBLE
                        val timeSpan =
                            AppUtils.getProgressPercent(
                                data.externalStartTimeStamp,
                                data.externalStopTimeStamp
                            )
                        var progress = timeSpan
                        // Same inversion as in EpgLoadCallback: a span of 25 shows 75, and 0 stays
                        // 0.
                        if (timeSpan != 0) progress = 100 - timeSpan
                        progressView.progress = progress
                    } else {
                        progressView.visibility = View.GONE
                    }

                    programNameView.text = data.title ?: ""
                } else {
                    programNameView.text = context.getString(R.string.no_program_found)
                }
            }
        } else {
            val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                ?: "xtream code api"
            // For m3u logins, the stored playlist URL is reduced to its base before the EPG
            // request.
            val isM3uStream = loginType == "xtream code m3u"
            var url = AppPreferences.prefs?.getString("url", "") ?: ""
            if (isM3uStream) {
                url = StreamUrlProcessor.extractBaseUrl(url)
            }
            // The login type is read again for the stream id
            val idLoginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                ?: "xtream code api"
            val vodId =
                if (idLoginType == "xtream code m3u") StreamUrlProcessor.extractStreamId(model.streamId) else model.streamId
            // If either the URL or the id is empty, no request is sent and the row keeps the
            // not-found text.
            if (url.isNotEmpty() && !vodId.isNullOrEmpty()) {
                // The new callback captures the model bound just above, which it later uses for
                // its staleness check.
                ShortEpgFetcher.loadShortEpg(url, vodId, true, EpgLoadCallback(this))
            }
        }

        // Both time views are hidden on every bind whichever path ran; EpgLoadCallback may change
        // their text but never their visibility.
        startTimeView.visibility = View.GONE
        endTimeView.visibility = View.GONE
    }
}
