package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/**
 * The short EPG reply of one channel.
 */
class SingleEPGModel {
    @SerializedName("epg_listings")
    var epgListings: ArrayList<EpgListing>? = null
}
