package com.velbevel.devplayer.player.myplayer.activities

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.buildSeriesUrl
import app.core.buildStreamUrl
import app.listeners.TaskRunnable
import app.player.PlayerDialogs
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.super4k.R
import controller.PlayerController
import interfaces.HomeFragment

/**
 * The IJK ("Default Player") screen for movies and series episodes: plays the movie of extra
 * `model`, or the episode of `episode_model` (type "series") and moves along `episode_list`
 * with next/previous and when an episode ends; ±10 s seeks, aspect ratio and the track dialog.
 */
class MyMoviePlayerActivity : AppCompatActivity(), View.OnClickListener, HomeFragment {
    var videoPlayer: IJKPlayerVOD? = null
    var uiHandler: Handler? = null
    var seekHandler: Handler? = null
    @JvmField var seekOffset = 0
    var model: StreamDataModel? = null
    var episode: EpisodeSeasonModel? = null
    var episodes: ArrayList<EpisodeSeasonModel> = ArrayList()
    var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stream_player_ijk_activity)
        uiHandler = Handler(Looper.getMainLooper())
        seekHandler = Handler(Looper.getMainLooper())
        type = intent.getStringExtra("type")
        model = intent.getParcelableExtra("model")
        episode = intent.getParcelableExtra("episode_model")
        intent.getParcelableArrayListExtra<EpisodeSeasonModel>("episode_list")?.let { episodes = it }

        videoPlayer = findViewById(R.id.video_view)
        videoPlayer?.setMediaController(PlayerController(this, false))
        videoPlayer?.let {
            it.attachControls(this, it, findViewById<SeekBar>(R.id.vlcSeekbar), findViewById(R.id.txtDisplay), this)
        }
        for (id in intArrayOf(R.id.exo_play, R.id.exo_pause, R.id.exo_next, R.id.exo_prev, R.id.exo_ffwd,
                R.id.exo_rew, R.id.btn_aspect_ratio, R.id.btn_settings, R.id.exo_info)) {
            findViewById<View?>(id)?.setOnClickListener(this)
        }
        for (id in intArrayOf(R.id.ll_liveProgress, R.id.btn_channel_menu, R.id.exo_epg, R.id.exo_recording,
                R.id.exo_decoder_hw, R.id.exo_decoder_sw)) {
            findViewById<View?>(id)?.visibility = View.GONE
        }
        play()
    }

    /** Plays the current episode (series) or the movie. */
    fun play() {
        val isSeries = type == "series"
        val url = if (isSeries) buildSeriesUrl(episode) else buildStreamUrl(model)
        findViewById<TextView?>(R.id.exo_title)?.text = if (isSeries) episode?.title else model?.name
        val player = videoPlayer ?: return
        player.uri = Uri.parse(url)
        player.playbackType = type ?: "movie"
        player.startPosition = if (isSeries) episode?.playbackPosition ?: 0L else model?.lastPosition?.toLongOrNull() ?: 0L
        player.initPlayer()
        player.start()
    }

    /** Moves by step along the episode list; false when there is no such episode. */
    fun moveEpisode(step: Int): Boolean {
        val index = episodes.indexOfFirst { it.id == episode?.id }
        if (index < 0 || index + step !in episodes.indices) return false
        episode = episodes[index + step]
        play()
        return true
    }

    fun seekBy(forward: Boolean) {
        val player = videoPlayer ?: return
        seekHandler?.removeCallbacksAndMessages(null)
        seekOffset += if (forward) 10000 else -10000
        findViewById<TextView?>(R.id.tv_seek_overlay)?.text =
            if (seekOffset > 0) "+${seekOffset / 1000}s" else "${seekOffset / 1000}s"
        findViewById<View?>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
        seekHandler?.postDelayed(TaskRunnable(player, this), 1000)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_play -> videoPlayer?.start()
            R.id.exo_pause -> videoPlayer?.pause()
            R.id.exo_next -> moveEpisode(1)
            R.id.exo_prev -> moveEpisode(-1)
            R.id.exo_ffwd -> seekBy(true)
            R.id.exo_rew -> seekBy(false)
            R.id.btn_aspect_ratio -> videoPlayer?.toggleAspectRatio()
            R.id.btn_settings -> PlayerDialogs.showSubtitleSettings(this, videoPlayer)
            R.id.exo_info -> videoPlayer?.showInfo()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seekBy(true)
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> seekBy(false)
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                if (videoPlayer?.isPlaying == true) videoPlayer?.pause() else videoPlayer?.start()
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    /** An ended episode moves on to the next one; a movie or the last episode closes the screen. */
    override fun onComplete() {
        if (type != "series" || !moveEpisode(1)) finish()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.pause()
    }

    override fun onDestroy() {
        seekHandler?.removeCallbacksAndMessages(null)
        uiHandler?.removeCallbacksAndMessages(null)
        videoPlayer?.stopPlayback()
        videoPlayer?.releasePlayer(true)
        super.onDestroy()
    }
}
