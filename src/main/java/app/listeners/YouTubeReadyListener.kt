package app.listeners

import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * Hands the activity's youtubeTrailer, together with 0f, to the player passed into onReady.
 */
class YouTubeReadyListener(val activity: YouTubePlayerActivity) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        youTubePlayer.loadVideo(activity.youtubeTrailer, 0f)
    }
}
