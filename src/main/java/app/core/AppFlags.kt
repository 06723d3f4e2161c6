package app.core

object AppFlags {

    @JvmField
    var isCategoryLoaded: Boolean = false

    @JvmField
    var isPlaylistLoaded: Boolean = false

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

    /** Set when the open player closes; the player's runnables then do nothing more. */
    @JvmField
    var isVodLoaded: Boolean = false

    /** Set when a live channel joins the recent watches; the live categories then reload. */
    @JvmField
    var isLiveLoaded: Boolean = false

    /** Set when the theme changes; the dashboard then recreates itself. */
    @JvmField
    var isAdEnabled: Boolean = false

}
