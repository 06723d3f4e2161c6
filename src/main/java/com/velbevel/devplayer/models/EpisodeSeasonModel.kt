package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One episode of a series, built from the episodes of the series info reply. categoryId is set by
 * the app from the series being loaded; added comes from the reply; playbackPosition is the
 * position in ms at which playback last stopped.
 */
class EpisodeSeasonModel() : Parcelable {
    var id: Int? = null

    var title: String? = null

    var name: String? = null

    var containerExtension: String? = null

    var seasonNumber: Int? = null

    var added: String? = null

    var categoryId: String? = null

    var movieImage: String? = null

    var plot: String? = null

    var releaseDate: String? = null

    var rating: String? = null

    var duration: String? = null

    var playbackPosition: Long? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        name = parcel.readString()
        containerExtension = parcel.readString()
        seasonNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        added = parcel.readString()
        categoryId = parcel.readString()
        movieImage = parcel.readString()
        plot = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        duration = parcel.readString()
        playbackPosition = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    // The write order must match the read order of the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(containerExtension)
        parcel.writeValue(seasonNumber)
        parcel.writeString(added)
        parcel.writeString(categoryId)
        parcel.writeString(movieImage)
        parcel.writeString(plot)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(duration)
        parcel.writeValue(playbackPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeSeasonModel> {
        override fun createFromParcel(parcel: Parcel): EpisodeSeasonModel {
            return EpisodeSeasonModel(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeSeasonModel?> {
            return arrayOfNulls(size)
        }
    }
}
