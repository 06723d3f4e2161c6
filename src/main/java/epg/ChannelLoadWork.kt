/*
 * Passes activity.currentStream and 4 to EpgHelper.getEpgListings and stores the result on the
 * activity. When the result is not empty, it shows the EPG view and gives the first listing to
 * IJKLivePlayerActivity.updateEpgViews with false, and the second, when present, with true. An
 * empty result hides the view instead.
 */
package epg

import android.view.View
import android.widget.TextView
import app.core.EpgHelper
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.super4k.R
import kotlin.coroutines.Continuation

/** Loads the external EPG (now and next) of the IJK live player's current channel into its views. */
class ChannelLoadWork(private val activity: IJKLivePlayerActivity, private val completion: Continuation<Unit>?) {
    operator fun invoke() {
        val listings = EpgHelper.getEpgListings(activity.currentStream, 4)
        activity.epgListings = listings
        val epgView = activity.findViewById<TextView?>(R.id.exo_epg)
        if (listings.isEmpty()) {
            epgView?.visibility = View.GONE
            return
        }
        epgView?.visibility = View.VISIBLE
        IJKLivePlayerActivity.updateEpgViews(activity, false, listings[0])
        if (listings.size >= 2) IJKLivePlayerActivity.updateEpgViews(activity, true, listings[1])
    }
}
