package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/**
 * One programme. Gson fills it from the epg_listings of the short EPG reply, where start and end
 * are "yyyy-MM-dd HH:mm:ss" texts. Programmes read from the imported XMLTV guide are marked
 * isExternalEpg and carry their times as ms timestamps as well.
 */
class EpgListing {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("start")
    var start: String? = null

    @SerializedName("end")
    var end: String? = null

    /** 1 when the server keeps the programme for catch-up. */
    @SerializedName("has_archive")
    var hasArchive: Int = 0

    var isExternalEpg: Boolean = false

    var externalStartTimeStamp: Long = 0

    var externalStopTimeStamp: Long = 0
}
