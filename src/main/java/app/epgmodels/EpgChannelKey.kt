package app.epgmodels

import com.velbevel.devplayer.models.StreamDataModel

/**
 * A channel row of the EPG grid.
 */
class EpgChannelKey(val stream: StreamDataModel)
