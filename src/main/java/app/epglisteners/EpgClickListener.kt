package app.epglisteners

import app.epgmodels.EpgChannelKey
import app.epgmodels.EpgItem

/** Touches on the EPG grid: the "now" button, a channel cell, a programme cell. */
interface EpgClickListener {
    fun onScrollToNow()
    fun onChannelClick(position: Int, channel: EpgChannelKey?)
    fun onItemClick(channelPosition: Int, programPosition: Int, program: EpgItem?)
}
