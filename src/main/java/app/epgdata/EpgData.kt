package app.epgdata

import app.epgmodels.EpgChannelKey
import app.epgmodels.EpgItem

/**
 * The programmes of each channel shown by the EPG grid, in channel order.
 */
class EpgData(val data: Map<EpgChannelKey, List<EpgItem>>?)
