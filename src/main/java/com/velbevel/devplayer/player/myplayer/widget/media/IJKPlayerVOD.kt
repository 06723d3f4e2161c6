package com.velbevel.devplayer.player.myplayer.widget.media

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import controller.PlayerController
import interfaces.HomeFragment
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * The app's IJK video view: plays [uri] through an [IjkMediaPlayer], starting at [startPosition]
 * (or at [pendingSeek] once, when set), keeps a seek bar and the controls in step with playback,
 * and tells the attached [HomeFragment] when playback has completed.
 */
class IJKPlayerVOD @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var uri: Uri = Uri.EMPTY
    var startPosition: Long = 0
    var pendingSeek: Long = 0
    var playbackType: String = ""
    var keepFullScreen: Boolean = true

    // Track flags the track dialog (PlayerDialogs.showSubtitleSettings) resets and fills.
    var hasSubtitleTrack = false
    var hasAudioTrack = false
    var hasVideoTrack = false
    var audioDisableAdded = false
    var videoDisableAdded = false
    var subtitleDisableAdded = false

    var mediaPlayer: IMediaPlayer? = null
        private set

    /** The surface the picture is drawn on; the player gets it once it exists. */
    private val surfaceView = SurfaceView(context).also { view ->
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(null)
            }
        })
    }
    var controlsHandler: Handler? = Handler(Looper.getMainLooper())
        private set
    var displayText: TextView? = null
        private set
    var useCustomPlayer = false
        private set
    val activityContext: Context
        get() = activity ?: context
    val playerInstance: IMediaPlayer?
        get() = mediaPlayer
    val fullScreenValue: Boolean
        get() = keepFullScreen

    /** One of the five resize modes (fit, fixed width, fixed height, fill, zoom). */
    var aspectRatio = 0
        private set

    private var activity: Activity? = null
    private var controller: PlayerController? = null
    private var seekBar: SeekBar? = null
    private var listener: HomeFragment? = null
    private var prepared = false
    private var startWhenPrepared = false

    private val progressUpdate = object : Runnable {
        override fun run() {
            val player = mediaPlayer ?: return
            val duration = player.duration
            seekBar?.let { bar ->
                if (duration > 0) {
                    bar.max = duration.toInt()
                    bar.progress = player.currentPosition.toInt()
                }
            }
            if (player.isPlaying) controlsHandler?.postDelayed(this, 1000)
        }
    }

    val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying == true

    val currentPosition: Long
        get() = mediaPlayer?.currentPosition ?: 0L

    fun setMediaController(controller: PlayerController) {
        this.controller = controller
    }

    fun attachControls(activity: Activity, vod: IJKPlayerVOD, seekBar: SeekBar?, displayText: TextView?, listener: HomeFragment) {
        this.activity = activity
        this.seekBar = seekBar
        this.displayText = displayText
        this.listener = listener
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) vod.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    /** Builds a new player for [uri] and starts preparing it; the old one, if any, is released. */
    fun initPlayer() {
        releasePlayer(false)
        val player = IjkMediaPlayer()
        player.setOnPreparedListener {
            prepared = true
            val seek = if (pendingSeek > 0) pendingSeek else startPosition
            pendingSeek = 0
            if (seek > 0) it.seekTo(seek)
            if (startWhenPrepared) start()
        }
        player.setOnCompletionListener {
            startWhenPrepared = false
            controller?.show(0)
            listener?.onComplete()
        }
        player.setOnErrorListener { _, what, extra ->
            startWhenPrepared = false
            displayText?.text = "Playback error ($what, $extra)"
            displayText?.visibility = View.VISIBLE
            true
        }
        player.setDataSource(context, uri)
        if (surfaceView.holder.surface?.isValid == true) player.setDisplay(surfaceView.holder)
        mediaPlayer = player
        player.prepareAsync()
    }

    fun start() {
        startWhenPrepared = true
        val player = mediaPlayer ?: return
        if (!prepared) return
        player.start()
        controlsHandler?.removeCallbacks(progressUpdate)
        controlsHandler?.post(progressUpdate)
    }

    fun pause() {
        startWhenPrepared = false
        mediaPlayer?.pause()
    }

    fun seekTo(position: Long) {
        mediaPlayer?.seekTo(if (position < 0) 0 else position)
    }

    fun stopPlayback() {
        startWhenPrepared = false
        mediaPlayer?.stop()
        prepared = false
    }

    /** Releases the player; clearTargetState also forgets that playback was asked for. */
    fun releasePlayer(clearTargetState: Boolean) {
        controlsHandler?.removeCallbacks(progressUpdate)
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        if (clearTargetState) startWhenPrepared = false
    }

    /** Shows the source and the position in the display text. */
    fun showInfo() {
        val player = mediaPlayer
        val text = StringBuilder(uri.toString())
        if (player != null) {
            text.append('\n').append(player.currentPosition / 1000).append(" s")
            if (player.duration > 0) text.append(" / ").append(player.duration / 1000).append(" s")
        }
        displayText?.text = text
        displayText?.visibility = View.VISIBLE
    }

    /** Moves to the next resize mode and names it in the display text. */
    fun toggleAspectRatio() {
        aspectRatio = (aspectRatio + 1) % ASPECT_NAMES.size
        displayText?.text = ASPECT_NAMES[aspectRatio]
        displayText?.visibility = View.VISIBLE
        refreshView()
    }

    fun refreshView() {
        requestLayout()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val c = controller ?: return super.onTouchEvent(event)
            if (c.isShowing) c.hide() else c.show(CONTROLS_TIMEOUT_MS)
            return true
        }
        return true
    }

    companion object {
        private const val CONTROLS_TIMEOUT_MS = 7000L
        private val ASPECT_NAMES = arrayOf("Fit", "Fixed width", "Fixed height", "Fill", "Zoom")
    }
}
