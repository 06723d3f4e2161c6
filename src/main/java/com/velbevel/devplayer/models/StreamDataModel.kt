package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One live channel, movie or series. Gson fills the annotated properties from the server's stream
 * lists under the keys the server sends; the rest come from the detail requests and from the
 * app's own tables. Under the m3u login type streamId holds the stream's URL. Java callers read
 * and write the properties as fields.
 */
class StreamDataModel() : Parcelable {
    @JvmField
    @SerializedName("num")
    var num: Int = 0

    @JvmField
    @SerializedName("name")
    var name: String? = null

    @JvmField
    @SerializedName("stream_type")
    var streamType: String? = null

    @JvmField
    @SerializedName("stream_id")
    var streamId: String? = null

    @JvmField
    @SerializedName("series_id")
    var seriesId: String? = null

    @JvmField
    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @JvmField
    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    @JvmField
    @SerializedName("added")
    var added: String? = null

    @JvmField
    @SerializedName("last_modified")
    var lastModified: String? = null

    @JvmField
    @SerializedName("category_id")
    var categoryId: String? = null

    @JvmField
    @SerializedName("category_name")
    var categoryName: String? = null

    @JvmField
    @SerializedName("container_extension")
    var containerExtension: String? = null

    /** "1" when the channel keeps an archive for catch-up. */
    @JvmField
    @SerializedName("tv_archive")
    var catchup: String? = null

    @JvmField
    @SerializedName("cover")
    var cover: String? = null

    @JvmField
    @SerializedName("plot")
    var plot: String? = null

    @JvmField
    @SerializedName("cast")
    var cast: String? = null

    @JvmField
    @SerializedName("director")
    var director: String? = null

    @JvmField
    @SerializedName("genre")
    var genre: String? = null

    @JvmField
    @SerializedName("releaseDate")
    var releaseDate: String? = null

    @JvmField
    @SerializedName("rating")
    var rating: String? = null

    @JvmField
    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    /** One or more image URLs, comma separated. */
    @JvmField
    @SerializedName("backdrop_path")
    var backdropPath: String? = null

    @JvmField
    var movieImage: String? = null

    @JvmField
    var coverBig: String? = null

    @JvmField
    var description: String? = null

    @JvmField
    var duration: String? = null

    /** Id of the playlist category the stream was added to. */
    @JvmField
    var playlistId: String? = null

    /** Playback position in ms, as text, of a recently watched movie. */
    @JvmField
    var lastPosition: String? = null

    /** Episode id and season number last watched of a series. */
    @JvmField
    var episodeId: Int? = null

    @JvmField
    var seasonNumber: Int? = null

    /** A stream can be played once it has an id (or, for m3u, a URL). */
    fun isPlayable(): Boolean = !streamId.isNullOrEmpty()

    constructor(parcel: Parcel) : this() {
        num = parcel.readInt()
        name = parcel.readString()
        streamType = parcel.readString()
        streamId = parcel.readString()
        seriesId = parcel.readString()
        streamIcon = parcel.readString()
        epgChannelId = parcel.readString()
        added = parcel.readString()
        lastModified = parcel.readString()
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        containerExtension = parcel.readString()
        catchup = parcel.readString()
        cover = parcel.readString()
        plot = parcel.readString()
        cast = parcel.readString()
        director = parcel.readString()
        genre = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        youtubeTrailer = parcel.readString()
        backdropPath = parcel.readString()
        movieImage = parcel.readString()
        coverBig = parcel.readString()
        description = parcel.readString()
        duration = parcel.readString()
        playlistId = parcel.readString()
        lastPosition = parcel.readString()
        episodeId = parcel.readValue(Int::class.java.classLoader) as? Int
        seasonNumber = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    // The write order must match the read order of the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num)
        parcel.writeString(name)
        parcel.writeString(streamType)
        parcel.writeString(streamId)
        parcel.writeString(seriesId)
        parcel.writeString(streamIcon)
        parcel.writeString(epgChannelId)
        parcel.writeString(added)
        parcel.writeString(lastModified)
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(containerExtension)
        parcel.writeString(catchup)
        parcel.writeString(cover)
        parcel.writeString(plot)
        parcel.writeString(cast)
        parcel.writeString(director)
        parcel.writeString(genre)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(youtubeTrailer)
        parcel.writeString(backdropPath)
        parcel.writeString(movieImage)
        parcel.writeString(coverBig)
        parcel.writeString(description)
        parcel.writeString(duration)
        parcel.writeString(playlistId)
        parcel.writeString(lastPosition)
        parcel.writeValue(episodeId)
        parcel.writeValue(seasonNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        override fun createFromParcel(parcel: Parcel): StreamDataModel {
            return StreamDataModel(parcel)
        }

        override fun newArray(size: Int): Array<StreamDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
