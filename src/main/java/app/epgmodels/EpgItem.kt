package app.epgmodels

import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel

/**
 * A programme cell of the EPG grid, with the channel row it belongs to.
 */
class EpgItem(val listing: EpgListing, val channel: EpgChannelKey, val stream: StreamDataModel)
