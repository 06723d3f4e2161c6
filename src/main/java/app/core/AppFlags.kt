package app.core

object AppFlags {

    @JvmField
    var isCategoryLoaded: Boolean = false

    @JvmField
    var isMovieLoaded: Boolean = false

    @JvmField
    var isSeriesLoaded: Boolean = false

    @JvmField
    var maxRetryCount: Int = 5

    @JvmField
    var isPlaylistChanged: Boolean = false

    @JvmField
    var selectedPlaylistId: String = ""

    @JvmField
    var isLiveStreamRunning: Boolean = false

    @JvmField
    var isPlayerActive: Boolean = false

}
