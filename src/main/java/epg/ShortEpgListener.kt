/*
 * Reacts to the short-EPG callback. A model with listings replaces the activity's epgListings,
 * shows the EPG view and hands the first entry to showCurrentEpg and the second, if present, to
 * showNextEpg. A null model, a null or empty list, or onError only hides the view and leaves the
 * stored listings unchanged.
 */
package epg

import android.view.View
import android.widget.TextView
import app.callbacks.CatchUpEpgListener
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.super4k.R

/** Shows the Xtream short EPG (now and next) of the IJK live player's current channel. */
class ShortEpgListener(private val activity: IJKLivePlayerActivity) : CatchUpEpgListener {
    override fun onSuccess(model: SingleEPGModel?) {
        val listings = model?.epgListings
        val epgView = activity.findViewById<TextView?>(R.id.exo_epg)
        if (listings.isNullOrEmpty()) {
            epgView?.visibility = View.GONE
            return
        }
        activity.epgListings = listings
        epgView?.visibility = View.VISIBLE
        activity.showCurrentEpg(listings[0])
        if (listings.size >= 2) activity.showNextEpg(listings[1])
    }

    override fun onError() {
        activity.findViewById<TextView?>(R.id.exo_epg)?.visibility = View.GONE
    }
}
