/*
 * Acts as the CatchUpEpgListener that turns a loaded SingleEPGModel into the live player's EPG
 * panel. The listings are stored on the activity and shown through an EpgDialogAdapter, and their
 * first two entries fill the now and next fields.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CatchUpEpgListener
import app.ui.adapters.EpgDialogAdapter
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.super4k.R

/** Fills the live player's EPG panel once the EPG of a channel has loaded. */
class EpgLoadCallback(private val activity: StreamLivePlayerActivity) : CatchUpEpgListener {
    override fun onSuccess(singleEPGModel: SingleEPGModel?) {
        val epgListings = singleEPGModel?.epgListings
        // A null model, null listings or an empty list hide the EPG text and views and leave
        // epgList as it was.
        if (epgListings == null || epgListings.isEmpty()) {
            activity.epgTextView?.visibility = View.GONE
            activity.toggleEpgViews(false)
            return
        }
        activity.epgList = epgListings
        try {
            if (!activity.epgList.isNullOrEmpty()) {
                (activity.findCachedViewById(R.id.tvNoTvGuide) as TextView?)?.visibility = View.GONE
                val epgDialogAdapter = EpgDialogAdapter(activity, activity.epgList, true)
                (activity.findCachedViewById(R.id.epgRecyclerView) as RecyclerView?)?.adapter = epgDialogAdapter
                activity.epgTextView?.visibility = View.VISIBLE
                activity.updateNowEpg(activity.epgList[0])
                // With a single listing, the next fields show the no-program string and an empty
                // time.
                if (activity.epgList.size >= 2) {
                    activity.updateNextEpg(activity.epgList[1])
                } else {
                    activity.nextChannelName?.text = activity.getString(R.string.no_program_found)
                    activity.nextChannelTime?.text = ""
                }
            } else {
                activity.toggleEpgViews(false)
            }
        } catch (e: Exception) {
            // A failure while filling the panel is printed and can leave it partly updated.
            e.printStackTrace()
        }
    }

    override fun onError() {
        activity.toggleEpgViews(false)
    }
}
