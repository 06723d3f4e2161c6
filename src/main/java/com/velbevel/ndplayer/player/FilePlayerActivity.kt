/*
 * Looks the file up first in PlaylistHolder's list by the "id" extra and plays it in a PlayerView
 * through a player built by PlayerFactory, fed by a ProgressiveSource over the file's URI. A burst
 * of key presses leaves only one TaskRunnable queued on uiHandler, and that runnable is given the
 * player and this activity. onDestroy empties that queue before releasing the player and clearing
 * trackSource.
 */
package com.velbevel.ndplayer.player

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.listeners.TaskRunnable
import app.player.PlaylistHolder
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import core.PlayerFactory
import core.RenderersProvider
import core.TrackSource
import extractor.ExtractorsProvider
import source.ProgressiveSource
import upstream.LoadErrorPolicy
import java.io.File

/**
 * Plays a local file (extra "model"); the left and right keys seek by 10 s, shown in the seek
 * overlay until TaskRunnable applies the summed offset.
 */
class FilePlayerActivity : AppCompatActivity() {
    @JvmField
    var trackSource: TrackSource? = null
    @JvmField
    var uiHandler: Handler? = null
    // The pending relative seek in ms, summed over presses within a second.
    @JvmField
    var seekDelta = 0
    var model: FileModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_player)
        uiHandler = Handler(Looper.getMainLooper())
        // The id is -1 when the extra is absent. If fileList is null or holds no item with that
        // id, the serialized "model" extra is used instead. If that is missing too, model stays
        // null.
        val id = intent.getIntExtra("id", -1)
        model = PlaylistHolder.getInstance().fileList?.firstOrNull { it.id == id }
            ?: intent.getSerializableExtra("model") as FileModel?
        initializePlayer()
    }

    fun initializePlayer() {
        // With no model or no path, the activity finishes without creating a player, so
        // trackSource stays null and seekBy returns at once.
        val path = model?.filePath ?: return finish()
        val player = PlayerFactory.createPlayer(this, RenderersProvider(this, 0),
            DefaultTrackSelector(AdaptiveTrackSelection.Factory()), null)
        trackSource = player
        findViewById<PlayerView>(R.id.playerView)?.player = player
        player.playWhenReady = true
        player.prepare(ProgressiveSource(Uri.fromFile(File(path)), FileDataSourceFactory(), ExtractorsProvider(),
            LoadErrorPolicy(), null, 1048576, null, null), true, false)
    }

    fun seekBy(forward: Boolean) {
        val player = trackSource ?: return
        // Cancels the TaskRunnable posted by the previous press, so every press restarts the
        // one-second wait before the summed seek is applied.
        uiHandler?.removeCallbacksAndMessages(null)
        seekDelta += if (forward) 10000 else -10000
        findViewById<TextView>(R.id.tv_seek_overlay)?.text =
            (if (seekDelta > 0) "+" else "") + (seekDelta / 1000).toString() + "s"
        findViewById<LinearLayout>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
        uiHandler?.postDelayed(TaskRunnable(player, this), 1000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seekBy(true)
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> seekBy(false)
            else -> return super.onKeyDown(keyCode, event)
        }
        // Returning true consumes the seek keys, so the default key handling does not also act on
        // them.
        return true
    }

    override fun onDestroy() {
        // Pending callbacks are removed before release, so a queued TaskRunnable never runs
        // against a released player.
        uiHandler?.removeCallbacksAndMessages(null)
        trackSource?.release()
        trackSource = null
        super.onDestroy()
    }
}
