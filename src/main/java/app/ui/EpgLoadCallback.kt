/*
 * Handles the result of one stream's short EPG fetch for EpgFragment. On an error or empty
 * listings, it simply moves on to the next stream. Otherwise it turns each listing into an EpgItem
 * under the stream's channel key, hands the whole accumulated map to the EPG view, redraws it and
 * then moves on. Every path ends by advancing currentIndex and calling loadCurrentStream, which
 * keeps the sequential chain going until the list ends.
 */
package app.ui

import android.widget.RelativeLayout
import app.callbacks.CatchUpEpgListener
import app.epgdata.EpgData
import app.epgmodels.EpgChannelKey
import app.epgmodels.EpgItem
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.utils.epg.EPG
import com.velbevel.super4k.R

class EpgLoadCallback(
    private val fragment: EpgFragment,
    private val model: StreamDataModel
) : CatchUpEpgListener {

    override fun onError() {
        fragment.currentIndex++
        fragment.loadCurrentStream()
    }

    override fun onSuccess(epgModel: SingleEPGModel?) {
        val epgList = epgModel?.epgListings
        if (epgList.isNullOrEmpty()) {
            fragment.currentIndex++
            fragment.loadCurrentStream()
            return
        }
        
        // Convert to EPG channel format
        val channelKey = EpgChannelKey(model)
        for (item in epgList) {
            val epgItem = EpgItem(item, channelKey, model)
            // getOrPut creates the channel's list for its first item, and later items are appended
            // to that same list.
            fragment.epgData?.getOrPut(channelKey) { ArrayList() }?.add(epgItem)
        }
        
        // Update EPG view
        fragment.view
            ?.findViewById<EPG>(R.id.epg)
            ?.let { epgView ->
                epgView.setEPGData(EpgData(fragment.epgData))
            }
        
        // Refresh display
        fragment.view
            ?.findViewById<EPG>(R.id.epg)
            ?.let { epgView ->
                val parentView = fragment.view?.findViewById<RelativeLayout>(R.id.parentView)!!
                // The redraw is given the parent layout, which is looked up with !! while the
                // fragment's view exists.
                epgView.redraw(
                    null,
                    false,
                    parentView
                )
            }
        
        fragment.currentIndex++
        fragment.loadCurrentStream()
    }
}
