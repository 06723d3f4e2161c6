/*
 * Fills the activity's epgList from EpgHelper for the current channel and shows the first two
 * listings as the now and next EPG text, hiding that text when none come back.
 */
package app.player

import android.view.View
import app.core.EpgHelper
import com.velbevel.devplayer.player.StreamLivePlayerActivity

/** Loads the external EPG of the current channel into the live player. */
fun StreamLivePlayerActivity.ExternalEpgCoroutine() {
    // The list is cleared first, so with no current stream it stays empty.
    this.epgList = ArrayList()
    this.currentStream?.let { channel ->
        val epgListener = EpgHelper.getEpgListings(channel, 4)
        this.epgList = epgListener
        if (!epgListener.isEmpty()) {
            this.epgTextView?.visibility = View.VISIBLE
            StreamLivePlayerActivity.updateEpgText(this, false, epgListener[0])
            if (epgListener.size >= 2) {
                StreamLivePlayerActivity.updateEpgText(this, true, epgListener[1])
            }
        } else {
            this.epgTextView?.visibility = View.GONE
        }
    }
}
