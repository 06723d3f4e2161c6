/*
 * Plays a YouTube trailer whose value arrives in the "youtube_trailer" intent extra. The player
 * view is handed to the lifecycle and to a YouTubeReadyListener, and the view is released when the
 * activity is destroyed.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.listeners.YouTubeReadyListener
import com.velbevel.super4k.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubePlayerActivity : AppCompatActivity() {
    var youtubeTrailer = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_player)

        youtubeTrailer = intent?.getStringExtra("youtube_trailer") ?: ""

        // A missing extra becomes an empty string, so in both cases the activity leaves through
        // the back dispatcher without setting up the player.
        if (youtubeTrailer.isEmpty()) {
            onBackPressedDispatcher.onBackPressed()
        } else {
            findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.let {
                lifecycle.addObserver(it)
                it.addYouTubePlayerListener(YouTubeReadyListener(this))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.release()
    }
}
