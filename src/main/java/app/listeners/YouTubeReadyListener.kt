package app.listeners

import com.velbevel.devplayer.activities.YouTubePlayerActivity

/**
 * Hands the activity's youtubeTrailer, together with 0f, to the player passed into b.
 */
class YouTubeReadyListener(val activity: YouTubePlayerActivity) : u9.a_2() {
    override fun b(youTubePlayer: t9.e_2) {
        youTubePlayer.d(activity.youtubeTrailer, 0f)
    }
}
