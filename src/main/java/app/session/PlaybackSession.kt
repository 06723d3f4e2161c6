package app.session

/**
 * What is playing now: the stream type of the open player and the id of the current stream.
 */
class PlaybackSession {
    var type: String? = null

    @JvmField
    var currentStreamId: String? = null

    companion object {
        private val instance = PlaybackSession()

        @JvmStatic
        fun getInstance(): PlaybackSession = instance
    }
}
