/*
 * Plays live TV and radio streams full screen in an IJK-based video view, with channel stepping,
 * number zapping, EPG display and remote-control key handling. onCreate reads the stream model and
 * type from the intent and loads the category's streams from DatabaseHelper2 into channelList. It
 * then passes the chosen stream id to selectChannel, which sets channelIndex and calls
 * playCurrentChannel; that method updates the title, logo and EPG, and calls startLiveStream for
 * playable streams. Next, previous and zapping all run releasePlayback before moving channelIndex;
 * it clears the shared handlers, records the outgoing stream in DatabaseHelper and stops the
 * player. The controls overlay is shown by showControlsAndFocus and hidden again seven seconds
 * later by a runnable on hideControlsHandler.
 */
package com.velbevel.devplayer.player.myplayer.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cache.PlaybackCache
import com.bumptech.glide.Glide
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.super4k.R
import controller.PlayerController
import app.core.AppFlags
import app.core.AppUtils
import app.core.DialogHelper
import app.core.ShortEpgFetcher
import app.core.StoragePermission
import app.core.StreamUrlProcessor
import app.core.buildStreamUrl
import epg.ChannelLoadWork
import epg.ShortEpgListener
import interfaces.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ToastUtils
import app.player.ListUtils
import app.player.PlayerDialogs
import app.query.AppPreferences
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import app.ui.LiveCategoryDialogFragment

/**
 * Acts as its own click listener for the control buttons registered in onCreate, and implements
 * HomeFragment, whose onComplete callback is empty here.
 */
class IJKLivePlayerActivity : AppCompatActivity(), View.OnClickListener, HomeFragment {

    /**
     * Holds the fallback channel index and a static EPG updater, marked JvmStatic so other code
     * can call it with an activity instance.
     */
    companion object {
        /**
         * Returned by findChannelIndex when no stream id matches, so an unknown id falls back to
         * the first channel in channelList.
         */
        const val INITIAL_VALUE = 0

        // Logic for showing/hiding EPG info for Next and Now channels
        @JvmStatic
        fun updateEpgViews(activity: IJKLivePlayerActivity, isNext: Boolean, epgListing: EpgListing?) {
            // A null listing leaves the now/next views as they are. From here on, isNext chooses
            // between the next-programme views and the current-programme views.
            if (epgListing == null) return

            // Any exception while filling views is printed and swallowed, so a bad listing can
            // leave the views partly updated instead of closing the screen.
            try {
                val title = epgListing.title
                // A null or empty title blanks and hides the name view, so an older title never
                // stays on screen.
                if (title.isNullOrEmpty()) {
                    if (isNext) {
                        activity.findViewById<TextView>(R.id.exo_next_channel_name)?.text = ""
                        activity.findViewById<TextView>(R.id.exo_next_channel_name)?.visibility = View.GONE
                    } else {
                        activity.findViewById<TextView>(R.id.exo_channel_name)?.text = ""
                        activity.findViewById<TextView>(R.id.exo_channel_name)?.visibility = View.GONE
                    }
                } else {
                    // Title exists, show the view
                    if (isNext) {
                        activity.findViewById<TextView>(R.id.exo_next_channel_name)?.visibility = View.VISIBLE
                    } else {
                        activity.findViewById<TextView>(R.id.exo_channel_name)?.visibility = View.VISIBLE
                    }
                    // The text is the localized next or now label, a colon and the raw title, for
                    // example "<now label>: News"; unlike showCurrentEpg, the title is not passed
                    // through AppUtils.formatTitle.
                    val prefix = if (isNext) activity.getString(R.string.next) else activity.getString(R.string.now)
                    val text = "$prefix: $title"
                    if (isNext) {
                        activity.findViewById<TextView>(R.id.exo_next_channel_name)?.text = text
                    } else {
                        activity.findViewById<TextView>(R.id.exo_channel_name)?.text = text
                    }
                }

                // These timestamps are longs. Zero or a negative value at either end counts as
                // missing: it clears only the time text and leaves the progress bar as it was.
                val startTimestamp = epgListing.externalStartTimeStamp
                val stopTimestamp = epgListing.externalStopTimeStamp

                if (startTimestamp <= 0L || stopTimestamp <= 0L) {
                    if (isNext) {
                        activity.findViewById<TextView>(R.id.exo_next_channel_time)?.text = ""
                    } else {
                        activity.findViewById<TextView>(R.id.exo_channel_time)?.text = ""
                    }
                } else {
                    // Only the current programme drives the progress bar. A non-zero result from
                    // AppUtils.getProgressPercent is inverted, so 30 becomes 70, while exactly 0
                    // stays 0.
                    if (!isNext) {
                        val progressLiveStreamTV =
                            AppUtils.getProgressPercent(startTimestamp, stopTimestamp)
                        activity.findViewById<ProgressBar>(R.id.progress_time_line)?.progress =
                            if (progressLiveStreamTV == 0) progressLiveStreamTV else 100 - progressLiveStreamTV
                    }
                    val timeRange = "${AppUtils.formatTime(startTimestamp)}-${AppUtils.formatTime(stopTimestamp)}"
                    if (isNext) {
                        activity.findViewById<TextView>(R.id.exo_next_channel_time)?.text = timeRange
                    } else {
                        activity.findViewById<TextView>(R.id.exo_channel_time)?.text = timeRange
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The video view from the layout; every use goes through a null check or a safe call.
     */
    var videoPlayer: IJKPlayerVOD? = null
    var seekBar: SeekBar? = null
    /**
     * Running offset in milliseconds shown by seekByTenSeconds; it changes by 10000 per tap and
     * that method never resets it.
     */
    var seekOffsetMs = 0
    var displayText: TextView? = null
    var channelDialog: LiveCategoryDialogFragment? = null

    /**
     * Every handler posts on the main looper. In this class, handler, handler3, handler4, handler5
     * and handler7 are only created and cleared, while hideControlsHandler and seekOverlayHandler
     * carry the delayed hide runnables.
     */
    var handler: Handler? = null
    var hideControlsHandler: Handler? = null         // hides controls
    var handler3: Handler? = null
    var handler4: Handler? = null
    var handler5: Handler? = null
    var seekOverlayHandler: Handler? = null         // seek overlay
    var handler7: Handler? = null

    /**
     * onCreate replaces this with the intent's type extra, which defaults to live; the value is
     * passed to loadStreams and checked for radio and series.
     */
    var streamType = "movie"

    var currentStream: StreamDataModel? = null
    var categoryModel: CategoryModel? = null
    /**
     * May be null or empty; next, previous and playCurrentChannel all check for that before
     * indexing.
     */
    var channelList: ArrayList<StreamDataModel>? = null // list of streams in current category
    /**
     * Must stay a valid index into channelList, because playCurrentChannel reads
     * list[channelIndex] directly.
     */
    var channelIndex: Int = 0                        // default to first channel
    /**
     * Copied from the player's fullScreenValue each time a stream starts, then written back to
     * keepFullScreen, so a channel change or a resume keeps the current full-screen mode.
     */
    var fullScreen = true
    var noChannelMessage: String = ""
    var channelLockedMessage: String = ""

    /**
     * Digits typed on the remote collect here until the three-second zapping timer on
     * zapHandlerMain fires.
     */
    var zapBuffer = StringBuilder()
    /**
     * onDestroy clears this handler first, so a pending zap cannot run after the screen is
     * destroyed.
     */
    var zapHandlerMain = Handler(Looper.getMainLooper())
    /**
     * The EPG dialog opens only when this list holds at least one listing.
     */
    var epgListings: MutableList<EpgListing> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stream_player_ijk_activity)
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)

        // Stays false while this screen is alive. onDestroy sets it back to true, and it is set to
        // true at once when no stream model comes with the intent.
        AppFlags.isVodLoaded = false

        handler = Handler(Looper.getMainLooper())
        hideControlsHandler = Handler(Looper.getMainLooper())
        handler3 = Handler(Looper.getMainLooper())
        handler4 = Handler(Looper.getMainLooper())
        handler5 = Handler(Looper.getMainLooper())
        seekOverlayHandler = Handler(Looper.getMainLooper())
        handler7 = Handler(Looper.getMainLooper())

        videoPlayer = findViewById(R.id.video_view)
        seekBar = findViewById(R.id.vlcSeekbar)
        displayText = findViewById(R.id.txtDisplay)

        // Every now/next EPG view starts hidden and blank until a listing arrives.
        clearEpgViews()

        // ---- Controller ----
        val controller = PlayerController(this, false)
        // The player gets the controller first; attachControls then wires in the seek bar, the
        // display text and this activity as the listener.
        videoPlayer?.setMediaController(controller)

        videoPlayer?.let { player ->
            player.attachControls(this, player, seekBar, displayText, this)
        }

        // strings
        channelLockedMessage = getString(R.string.channel_locked)
        noChannelMessage = getString(R.string.no_channel_found)

        try {
            // The native libraries load once per process. A missing native library is only logged,
            // and onCreate carries on.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // click listeners
        findViewById<View>(R.id.exo_next)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_prev)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_play)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_pause)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_aspect_ratio)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_list)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_subtitle)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_info)?.setOnClickListener(this)
        findViewById<View>(R.id.vlc_exo_audio)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_ffwd)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_rew)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_decoder_hw)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_decoder_sw)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_settings)?.setOnClickListener(this)
        findViewById<View>(R.id.exo_recording)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_channel_menu)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_channel_menu)?.visibility = View.VISIBLE
        findViewById<View>(R.id.exo_epg)?.setOnClickListener(this)
        // Live playback shows no seeking: rewind, fast-forward, the seek-bar time row and
        // recording are hidden, and the live progress row is shown.
        findViewById<View>(R.id.exo_rew)?.visibility = View.GONE
        findViewById<View>(R.id.exo_ffwd)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_seekbar_time)?.visibility = View.GONE
        findViewById<TextView>(R.id.exo_recording)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_liveProgress)?.visibility = View.VISIBLE
        // The decoder preference defaults to true. The hardware button is shown when it is true
        // and the software button when it is false, so the visible button matches the stored
        // setting.
        val decoder = AppPreferences.prefs?.getBoolean("decoder", true) ?: true
        if (decoder) {
            findViewById<TextView>(R.id.exo_decoder_hw)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.exo_decoder_sw)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.exo_decoder_hw)?.visibility = View.GONE
            findViewById<TextView>(R.id.exo_decoder_sw)?.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tvDateTime)?.text = AppUtils.currentTime()

        try {
            // Extras used: type defaults to live, model is the starting StreamDataModel, and a
            // category_id of -3 replaces the model's own category.
            streamType = intent?.getStringExtra("type") ?: "live"
            currentStream = intent?.getParcelableExtra("model")

            // Radio streams get no channel-menu button.
            if (streamType == "radio") {
                findViewById<ImageView>(R.id.btn_channel_menu)?.visibility = View.GONE
            }

            // Pick current + build channelList
            currentStream?.let { stream ->
                categoryModel = CategoryModel()

                val categoryId = intent?.getStringExtra("category_id")
                // Example: a category_id extra of -3 loads the -3 stream list, while any other
                // value, or none, loads the stream's own categoryId.
                if (categoryId != null && categoryId == "-3") {
                    categoryModel?.categoryId = categoryId
                } else {
                    categoryModel?.categoryId = currentStream?.categoryId
                }

                // Load channels of this category
                channelList = ArrayList() // clear old
                // loadStreams replaces the empty list created just above. If it returns nothing,
                // the starting stream alone becomes the list, so indexing still works.
                channelList =
                    DatabaseHelper2(this).loadStreams(categoryModel?.categoryId, streamType, "live")

                if (channelList.isNullOrEmpty()) {
                    channelList = arrayListOf(stream)
                }

                // Only a playable stream starts playback here. Any other model loads the list but
                // plays nothing.
                if (stream.isPlayable()) {
                    selectChannel(stream.streamId)
                }
            } ?: run {
                // Without a model, the screen loads the all category and plays its first entry,
                // and it sets isVodLoaded to true at once.
                AppFlags.isVodLoaded = true
                channelList = ArrayList()
                channelList = DatabaseHelper2(this).loadStreams(
                    "all",
                    streamType,
                    "live"
                )
                if (channelList?.isNotEmpty() == true) {
                    selectChannel(channelList!![0].streamId)
                }
            }
        } catch (e: Exception) {
            // Any failure while reading the extras or loading the list closes the screen.
            e.printStackTrace()
            finish()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.exo_next -> {
                // While the controls are hidden, pressing next only reveals them; a second press,
                // with the controls visible, changes the channel.
                if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.GONE) {
                    showControlsAndFocus()
                } else {
                    findViewById<ImageView?>(R.id.exo_next)?.requestFocus()

                    clearEpgViews()

                    // Pending callbacks and the old stream are released before the index moves, so
                    // releasePlayback records the outgoing currentStream rather than the new one.
                    handler?.removeCallbacksAndMessages(null)
                    releasePlayback()

                    if (!channelList.isNullOrEmpty()) {
                        // Wraps forward: when channelIndex equals
                        // ListUtils.sizeMinusOffset(channelList, 1) it returns to 0. With an empty
                        // list the index stays put and playCurrentChannel returns early.
                        if (channelIndex == ListUtils.sizeMinusOffset(channelList, 1)) {
                            channelIndex = 0
                        } else {
                            channelIndex++
                        }
                    }
                    playCurrentChannel()
                }
                return
            }

            R.id.exo_prev -> {
                if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.GONE) {
                    showControlsAndFocus()
                } else {
                    findViewById<ImageView?>(R.id.exo_prev)?.requestFocus()

                    releasePlayback()
                    handler?.removeCallbacksAndMessages(null)

                    if (!channelList.isNullOrEmpty()) {
                        // Wraps backward: from 0 it jumps to
                        // ListUtils.sizeMinusOffset(channelList, 1); otherwise it steps down by
                        // one.
                        channelIndex = if (channelIndex == 0) {
                            ListUtils.sizeMinusOffset(channelList, 1)
                        } else {
                            channelIndex - 1
                        }
                    }
                    playCurrentChannel()
                    clearEpgViews()
                }
                return
            }

            R.id.btn_channel_menu -> {
                showChannelMenu()
                return
            }

            // Stores false for the decoder, swaps in the software button and restarts the player.
            // saveSeekPosition runs first, while currentPosition still belongs to the running
            // player.
            R.id.exo_decoder_hw -> {
                findViewById<TextView?>(R.id.exo_decoder_sw)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.exo_decoder_hw)?.visibility = View.GONE
                if (videoPlayer != null) {
                    findViewById<TextView?>(R.id.exo_decoder_sw)?.requestFocus()
                    saveSeekPosition()
                    AppPreferences.editor?.putBoolean("decoder", false)
                    AppPreferences.editor?.apply()
                    videoPlayer?.initPlayer()
                    videoPlayer?.start()
                }
                return
            }

            // Mirror of the hardware case: stores true, shows the hardware button again and
            // restarts the player.
            R.id.exo_decoder_sw -> {
                findViewById<TextView?>(R.id.exo_decoder_hw)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.exo_decoder_sw)?.visibility = View.GONE
                if (videoPlayer != null) {
                    findViewById<TextView?>(R.id.exo_decoder_hw)?.requestFocus()
                    saveSeekPosition()
                    AppPreferences.editor?.putBoolean("decoder", true)
                    AppPreferences.editor?.apply()
                    videoPlayer?.initPlayer()
                    videoPlayer?.start()
                }
                return
            }

            // After playback starts, the pause button replaces play and takes focus, so the next
            // center press lands on pause.
            R.id.exo_play -> {
                videoPlayer?.start()
                showPauseButton()
                findViewById<ImageView?>(R.id.exo_pause)?.requestFocus()
                return
            }

            R.id.exo_pause -> {
                videoPlayer?.pause()
                showPlayButton()
                findViewById<ImageView?>(R.id.exo_play)?.requestFocus()
                return
            }

            R.id.exo_epg -> {
                if (epgListings.isNotEmpty()) {
                    DialogHelper.showEpgDialog(this@IJKLivePlayerActivity, epgListings)
                }
                return
            }

            R.id.exo_info -> {
                if (videoPlayer != null) {
                    videoPlayer!!.showInfo()
                }
                return
            }
            R.id.btn_settings -> {
                if (videoPlayer == null) return
                PlayerDialogs.showSubtitleSettings(this@IJKLivePlayerActivity, videoPlayer!!)
                return
            }

            R.id.btn_aspect_ratio -> {
                if (videoPlayer == null) return
                videoPlayer?.toggleAspectRatio()
                return
            }

            R.id.exo_rew -> {
                seekByTenSeconds(true)
                return
            }

            R.id.exo_ffwd -> {
                seekByTenSeconds(false)
                return
            }

            // Recording needs storage permission. A stored status of processing brings up a toast
            // instead of the recording dialog.
            R.id.exo_recording -> {
                if (!StoragePermission.checkStoragePermission(this@IJKLivePlayerActivity)) return
                val status = AppPreferences.prefs
                    ?.getString("recording_current_status", "") ?: ""
                if (status == "processing") {
                    ToastUtils.showToast(
                        getString(R.string.recording_running),
                        3000,
                        3
                    )
                } else {
                    currentStream?.let { s ->
                        DialogHelper.showRecordingDialog(
                            this@IJKLivePlayerActivity,
                            s
                        )
                    }
                }
                return
            }

            else -> return
        }
    }

    override fun onDestroy() {
        // A queued zap would call releasePlayback or selectChannel, so it is removed before
        // anything else is torn down.
        zapHandlerMain.removeCallbacksAndMessages(null)
        releasePlayback()
        // Restores the flag that onCreate cleared.
        AppFlags.isVodLoaded = true
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first hides a visible controls overlay. Only a back press with the controls hidden
        // leaves the screen, with the fade transition.
        if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.VISIBLE) {
            hideControls()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Up and channel-up act as the next button, and down and channel-down as previous.
            // They go through performClick, so onClick's hidden-controls check applies to them
            // too.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                findViewById<View?>(R.id.exo_next)?.performClick()
                true
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                findViewById<View?>(R.id.exo_prev)?.performClick()
                true
            }

            // Center and enter are consumed on both key down and key up; each only shows the
            // controls when they are hidden.
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.GONE) {
                    showControlsAndFocus()
                    focusPlayPause()
                }
                true
            }

            // Menu is consumed on key down, so the channel menu opens once, from onKeyUp.
            KeyEvent.KEYCODE_MENU -> {
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // repeatCount is zero for the first event of a key press, which tells a fresh press apart
        // from a key being held.
        val firstPress = event.repeatCount == 0   // true only on the very first down

        when (keyCode) {

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.GONE) {
                    showControlsAndFocus()
                    focusPlayPause()
                }
                return true
            }

            // Play/Pause toggle
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Toggle: a fresh press while not playing starts playback. Every other case
                // pauses, including a repeated event while paused, so pressing play/pause while
                // playing takes the pause path.
                if (firstPress && videoPlayer != null && !videoPlayer!!.isPlaying) {
                    showControlsAndFocus()
                    videoPlayer?.start()
                    showPauseButton()
                    findViewById<ImageView?>(R.id.exo_pause)?.requestFocus()
                    return true
                }
                showControlsAndFocus()
                videoPlayer?.pause()
                showPlayButton()
                findViewById<ImageView?>(R.id.exo_play)?.requestFocus()
                return true
            }

            // LEFT & RIGHT -> show controls and restart the hide timer
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (findViewById<RelativeLayout?>(R.id.controls)?.visibility == View.GONE) {
                    showControlsAndFocus()
                }
                // Cancelling before scheduling leaves only one hide runnable pending, so the seven
                // seconds restart from this key.
                cancelHideControls()
                scheduleHideControls()
                return true
            }

            // Other play/pause keys (only if currently PLAYING)
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                // Stop and pause act only on a fresh press while playing, but the key is consumed
                // either way.
                if (firstPress && videoPlayer != null && videoPlayer!!.isPlaying) {
                    showControlsAndFocus()
                    videoPlayer?.pause()
                    showPlayButton()
                    findViewById<ImageView?>(R.id.exo_play)?.requestFocus()
                }
                return true
            }
            // Other play/pause keys (only if currently STOPPED)
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                // Play acts only on a fresh press while the player is not playing; the key is
                // consumed either way.
                if (firstPress && !videoPlayer!!.isPlaying) {
                    showControlsAndFocus()
                    videoPlayer?.start()
                    showPauseButton()
                    findViewById<ImageView?>(R.id.exo_pause)?.requestFocus()
                }
                return true
            }

            KeyEvent.KEYCODE_MENU -> {
                showChannelMenu()
                return true
            }
        }

        // Number buttons for channel zapping
        if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            // keyCode minus KEYCODE_0 gives the digit pressed, so pressing 1 then 2 builds the
            // buffer 12.
            zapBuffer.append(keyCode - KeyEvent.KEYCODE_0)
            findViewById<LinearLayout>(R.id.ll_channel_zapping)?.visibility = View.VISIBLE
            // Each digit restarts the three-second timer, so digits pressed less than three
            // seconds apart join into one number.
            zapHandlerMain.removeCallbacksAndMessages(null)
            findViewById<TextView>(R.id.tv_channel_zapping)?.text = zapBuffer
            // When the timer fires, the overlay hides and zapToChannel compares the buffer with
            // channel numbers; only then is the buffer emptied. Emptying it first would make
            // zapToChannel search for an empty number.
            zapHandlerMain.postDelayed({
                findViewById<LinearLayout>(R.id.ll_channel_zapping)?.visibility = View.GONE
                currentStream?.let { zapToChannel(it) }
                zapBuffer.setLength(0)
            }, 3000)
            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onComplete() {

    }

    /**
     * Toggles the category dialog: a dialog that is added and not hidden is dismissed; otherwise a
     * new one is created for the current stream and category.
     */
    fun showChannelMenu() {
        // If fragment exists AND visible -> dismiss it
        if (channelDialog?.isAdded == true && channelDialog?.isHidden == false) {
            channelDialog?.dismiss()
            return
        }

        // Else SHOW IT
        currentStream?.let { model ->
            val fm = supportFragmentManager
            // The transaction goes on the back stack and is handed to DialogFragment.show, which
            // commits it. With no currentStream, nothing is shown.
            fm.beginTransaction().addToBackStack(null)
                .also {
                    channelDialog = LiveCategoryDialogFragment.newInstance(model, categoryModel)
                    channelDialog?.show(it, "dialog")
                }
        }
    }

    /**
     * The source comes from the external_epg preference, default true. True runs ChannelLoadWork
     * in a main-thread coroutine; false requests a short EPG for the current stream from the
     * stored login URL.
     */
    fun refreshEpgSource() {
        val epgSource = AppPreferences.prefs?.getBoolean("external_epg", true) ?: true
        if (epgSource) {
            val work = ChannelLoadWork(this@IJKLivePlayerActivity, null)
            CoroutineScope(Dispatchers.Main).launch {
                work.invoke()
            }
        } else {
            val loginType = AppPreferences.prefs
                ?.getString("login_type", "xtream code api") ?: "xtream code api"
            var epgUrl = ""
            // For the xtream code m3u login type, the URL is reduced to its base and the stream id
            // is extracted, both through StreamUrlProcessor; other login types use both values as
            // stored.
            val isXtremeM3uUrl = (loginType == "xtream code m3u")
            epgUrl = PrefsHolder.prefs?.getString("url", "") ?: ""
            if (isXtremeM3uUrl) {
                epgUrl = StreamUrlProcessor.extractBaseUrl(epgUrl)
            }
            var channelId = currentStream?.streamId
            if (isXtremeM3uUrl) {
                channelId = StreamUrlProcessor.extractStreamId(channelId)
            }
            // The request is skipped when either the URL or the channel id is empty, for example
            // before any stream is current. Results go to a ShortEpgListener bound to this
            // activity.
            if (!epgUrl.isNullOrEmpty() && !channelId.isNullOrEmpty()) ShortEpgFetcher.loadShortEpg(
                epgUrl,
                channelId,
                false,
                ShortEpgListener(this@IJKLivePlayerActivity)
            )
        }
    }

    // Looks up the typed channel number in the current stream's category and plays it
    fun zapToChannel(model: StreamDataModel) {
        // Reloads the category from the database into channelList in place, so the channelIndex
        // that selectChannel sets refers to the refreshed list. An empty result leaves the current
        // list and channel untouched.
        val list = DatabaseHelper2(this).loadStreams(model.categoryId, streamType, "live")
        if (list.isEmpty()) return
        channelList?.clear()
        channelList?.addAll(list)
        // num is compared as a string with the typed digits, so channel 12 matches the buffer 12
        // but not 012. Only the first match plays; with no match the current channel keeps
        // playing.
        for (i in 0 until list.size) {
            if (channelList!![i].num.toString() == zapBuffer.toString()) {
                releasePlayback()
                selectChannel(channelList!![i].streamId)
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen shows the controls, which also refreshes the EPG, then restarts
        // the seven-second hide timer.
        showControlsOverlay()
        videoPlayer?.refreshView()
        videoPlayer?.displayText?.visibility = View.VISIBLE
        videoPlayer?.keepFullScreen = fullScreen
        cancelHideControls()
        scheduleHideControls()
        videoPlayer?.refreshView()
        // If the player is not playing on return, the play button replaces pause, so
        // focusPlayPause focuses the visible one.
        if (videoPlayer?.isPlaying == false) {

            findViewById<ImageView>(R.id.exo_pause)?.visibility = View.GONE
            findViewById<ImageView>(R.id.exo_play)?.visibility = View.VISIBLE
        }
        focusPlayPause()
    }

    override fun onStop() {
        // Pauses the player when the screen leaves view, without releasing it.
        videoPlayer?.pause()
        super.onStop()
    }

    fun playCurrentChannel() {
        try {
            // A null or empty list returns without changing currentStream.
            val list = channelList ?: return
            if (list.isEmpty()) return

            // Set title as num-name
            currentStream = list[channelIndex]
            findViewById<TextView>(R.id.exo_title)?.text =
                "${currentStream?.num}-${currentStream?.name ?: ""}"

            refreshEpgSource()

            loadChannelLogo(currentStream?.streamIcon)

            // Build URL and start
            val url = buildStreamUrl(currentStream)
            // Only playable streams are started. For others, only the title, logo and EPG are updated.
            if (currentStream!!.isPlayable()) startLiveStream(url)
            refreshEpgSource()

        } catch (e: Exception) {
            // An out-of-range channelIndex throws before currentStream changes and is only logged.
            e.printStackTrace()
        }
    }

    /**
     * Sets channelIndex from a stream id and plays that channel. Series need the xtream code m3u
     * login type and a non-empty list; other types need a non-empty list. Otherwise onBackPressed
     * runs, which hides visible controls or else closes the screen.
     */
    fun selectChannel(channelId: String?) {
        if (streamType == "series") {
            val loginType = AppPreferences.prefs
                ?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u" && !channelList.isNullOrEmpty()) {
                channelIndex = findChannelIndex(channelId)
                playCurrentChannel()
            } else {
                onBackPressed()
            }
        } else {
            if (channelList.isNullOrEmpty()) {
                onBackPressed()
            } else {
                channelIndex = findChannelIndex(channelId)
                playCurrentChannel()
            }
        }
    }

    /**
     * Returns silently when there is no player. Pending controller callbacks are removed first,
     * and the player is stopped before initPlayer, so the new URI starts at position 0 in live
     * mode.
     */
    fun startLiveStream(url: String) {
        if (videoPlayer == null) return
        fullScreen = (videoPlayer!!.fullScreenValue)

        // clean up any pending callbacks
        videoPlayer!!.controlsHandler?.removeCallbacksAndMessages(null)

        // feed the player with new live URL
        videoPlayer!!.uri = Uri.parse(url)
        videoPlayer!!.startPosition = 0
        videoPlayer!!.keepFullScreen = fullScreen
        videoPlayer!!.playbackType = "live"
        videoPlayer!!.stopPlayback()
        videoPlayer!!.initPlayer()

        videoPlayer!!.requestLayout()
        videoPlayer!!.invalidate()

        videoPlayer!!.pendingSeek = 0
        videoPlayer!!.start()
    }

    /**
     * Searches channelList from front to back by streamId, so with duplicate ids the first wins.
     * Example: with ids a, b and c, target c gives 2, while target z gives 0 and the first channel
     * plays.
     */
    fun findChannelIndex(target: String?): Int {
        // returns index if found, else INITIAL_VALUE

        if (streamType == "series") {
            val loginType = AppPreferences.prefs
                ?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                for (i in 0 until channelList!!.size) {
                    val channel = channelList!![i]
                    if (channel.streamId == target) {
                        return i
                    }
                }
                return INITIAL_VALUE

            } else {
                // no episode list is available in this player
                val episodes: List<EpisodeSeasonModel>? = null
                for (i in 0 until episodes!!.size) {
                    val episode = episodes[i]
                    if (episode.id.toString() == target) {
                        return i
                    }
                }
                return INITIAL_VALUE
            }
        } else {
            for (i in 0 until channelList!!.size) {
                val channel = channelList!![i]
                if (channel.streamId == target) {
                    return i
                }
            }
            return INITIAL_VALUE
        }

    }

    /**
     * Drops every pending hide runnable, not only the newest one.
     */
    fun cancelHideControls() {
        hideControlsHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * After 7000 ms the controls hide and the play button becomes focusable again.
     */
    fun scheduleHideControls() {
        hideControlsHandler?.postDelayed(Runnable {
            hideControls()
            findViewById<ImageView?>(R.id.exo_play)?.isFocusable = true
        }, 7000)
    }

    @SuppressLint("SetTextI18n")
    fun seekByTenSeconds(isBack: Boolean) {
        // Does nothing unless the player is playing. Each tap cancels the pending overlay hide,
        // shifts seekOffsetMs by 10000 and shows the total in seconds: from 0, two rewinds give
        // -20000 and "-20s", one forward gives "+10s", and a return to 0 shows "0s".
        if (videoPlayer == null || !videoPlayer!!.isPlaying) return
        // Reset timer each time user taps
        seekOverlayHandler?.removeCallbacksAndMessages(null)

        seekOffsetMs = if (isBack) {
            seekOffsetMs - 10_000  // -10 sec
        } else {
            seekOffsetMs + 10_000  // +10 sec
        }

        val seekSeconds =
            seekOffsetMs / 1000

        // Show overlay instantly
        if (seekOffsetMs > 0) {
            findViewById<TextView>(R.id.tv_seek_overlay)?.text = "+${seekSeconds}s"
        } else {
            findViewById<TextView>(R.id.tv_seek_overlay)?.text = "${seekSeconds}s"
        }
        findViewById<LinearLayout>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE

        // Hide after 1 sec
        seekOverlayHandler?.postDelayed({
            findViewById<LinearLayout>(R.id.ll_seek_overlay)?.visibility = View.GONE
        }, 1000)
    }

    /**
     * Each time the controls appear, refreshEpgSource runs and the clock text updates, so EPG data
     * is requested again whenever the overlay opens.
     */
    fun showControlsOverlay() {
        findViewById<RelativeLayout?>(R.id.controls)?.visibility = View.VISIBLE
        findViewById<View?>(R.id.p2pLayout)?.visibility = View.GONE
        focusPlayPause()
        refreshEpgSource()
        findViewById<TextView?>(R.id.tvDateTime)?.text = AppUtils.currentTime()
    }

    /**
     * Makes the button that matches the player state focusable and focuses it: pause while
     * playing, and play otherwise, including when there is no player.
     */
    fun focusPlayPause() {
        if ((videoPlayer?.isPlaying == true)) {
            findViewById<ImageView?>(R.id.exo_pause)?.isFocusable = true
            findViewById<ImageView?>(R.id.exo_pause)?.requestFocus()
        } else {
            findViewById<ImageView?>(R.id.exo_play)?.isFocusable = true
            findViewById<ImageView?>(R.id.exo_play)?.requestFocus()
        }
    }

    /**
     * Clears every handler's pending work. For a player past position 20 it then records
     * currentStream in DatabaseHelper and sets AppFlags.isLiveLoaded before stopping playback.
     */
    fun releasePlayback() {
        handler?.removeCallbacksAndMessages(null)
        hideControlsHandler?.removeCallbacksAndMessages(null)
        handler3?.removeCallbacksAndMessages(null)
        handler4?.removeCallbacksAndMessages(null)
        handler5?.removeCallbacksAndMessages(null)
        seekOverlayHandler?.removeCallbacksAndMessages(null)
        handler7?.removeCallbacksAndMessages(null)
        try {
            if (videoPlayer != null) {
                if (videoPlayer!!.currentPosition > 20) {
                    AppFlags.isLiveLoaded = true
                    // A stream that is already saved is deleted and saved again; an unsaved one is
                    // simply saved.
                    if (!DatabaseHelper(this@IJKLivePlayerActivity).isStreamSaved(
                            currentStream?.streamId,
                            currentStream?.streamType ?: "live"
                        )
                    ) {
                        currentStream?.let {
                            DatabaseHelper(this@IJKLivePlayerActivity).saveStreamRecord(
                                it, "live"
                            )
                        }
                    } else {
                        currentStream?.let {
                            DatabaseHelper(this@IJKLivePlayerActivity).delete(
                                it.streamId,
                                "live"
                            )
                            DatabaseHelper(this@IJKLivePlayerActivity).saveStreamRecord(
                                it,
                                "live"
                            )
                        }
                    }
                }

                // Stop and release playback unless the custom player is in use
                if (!videoPlayer!!.useCustomPlayer) {
                    // The built-in player is stopped and released, and PlaybackCache.release gets
                    // null. With useCustomPlayer, only the player's playerInstance is passed to
                    // PlaybackCache.release.
                    videoPlayer!!.stopPlayback()
                    videoPlayer!!.releasePlayer(true)
                    PlaybackCache.release(null)
                } else {
                    PlaybackCache.release(videoPlayer!!.playerInstance)
                }

                // Ends the native profiling begun in onCreate; this runs on every channel change
                // as well as in onDestroy.
                IjkMediaPlayer.native_profileEnd()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only one of play and pause is visible at a time; this method and showPauseButton swap them.
     */
    fun showPlayButton() {
        findViewById<ImageView>(R.id.exo_pause)?.visibility = View.GONE
        findViewById<ImageView>(R.id.exo_play)?.visibility = View.VISIBLE
    }

    fun showPauseButton() {
        findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
        findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
    }

    /**
     * Hides the overlay and the p2p layout, and leaves any pending hide timer in place.
     */
    fun hideControls() {
        val controls = findViewById<RelativeLayout>(R.id.controls)
        controls?.visibility = View.GONE
        findViewById<View>(R.id.p2pLayout)?.visibility = View.GONE
    }

    /**
     * Cancelling, showing and then rescheduling keeps the controls up for a full seven seconds
     * after the latest interaction.
     */
    fun showControlsAndFocus() {
        cancelHideControls()
        showControlsOverlay()
        scheduleHideControls()
    }

    /**
     * Fills the current-programme views from start and end strings, which AppUtils.parseEpgTime
     * parses; a null listing changes nothing. Unlike updateEpgViews, missing times also hide the
     * time view, and the title goes through AppUtils.formatTitle.
     */
    fun showCurrentEpg(epgListing: EpgListing?) {
        if (epgListing == null) return
        try {
            val title = epgListing.title
            if (!title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.exo_channel_name)?.visibility = View.VISIBLE
                val text = getString(R.string.now) + ": " + AppUtils.formatTitle(title)
                findViewById<TextView>(R.id.exo_channel_name)?.text = text
            } else {
                findViewById<TextView>(R.id.exo_channel_name)?.text = ""
                findViewById<TextView>(R.id.exo_channel_name)?.visibility = View.GONE
            }

            val start = epgListing.start
            val end = epgListing.end
            if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                val startTime = AppUtils.parseEpgTime(start)
                val endTime = AppUtils.parseEpgTime(end)
                // Same inversion as updateEpgViews: 25 shows as 75, and 0 stays 0.
                val progress = AppUtils.getProgressPercent(startTime, endTime)
                findViewById<ProgressBar>(R.id.progress_time_line)?.progress =
                    if (progress == 0) progress else 100 - progress
                findViewById<TextView>(R.id.exo_channel_time)?.visibility = View.VISIBLE
                val timeRange = "${AppUtils.formatTime(startTime)}-${AppUtils.formatTime(endTime)}"
                findViewById<TextView>(R.id.exo_channel_time)?.text = timeRange
            } else {
                findViewById<TextView>(R.id.exo_channel_time)?.text = ""
                findViewById<TextView>(R.id.exo_channel_time)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like showCurrentEpg but for the next programme, and it never touches the progress bar.
     */
    fun showNextEpg(epgListing: EpgListing?) {
        if (epgListing == null) return
        try {
            val title = epgListing.title
            if (!title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.exo_next_channel_name)?.visibility = View.VISIBLE
                val text = getString(R.string.next) + ": " + AppUtils.formatTitle(title)
                findViewById<TextView>(R.id.exo_next_channel_name)?.text = text
            } else {
                findViewById<TextView>(R.id.exo_next_channel_name)?.text = ""
                findViewById<TextView>(R.id.exo_next_channel_name)?.visibility = View.GONE
            }

            val start = epgListing.start
            val end = epgListing.end
            if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                val startTime = AppUtils.parseEpgTime(start)
                val endTime = AppUtils.parseEpgTime(end)
                findViewById<TextView>(R.id.exo_next_channel_time)?.visibility = View.VISIBLE
                val timeRange = "${AppUtils.formatTime(startTime)}-${AppUtils.formatTime(endTime)}"
                findViewById<TextView>(R.id.exo_next_channel_time)?.text = timeRange
            } else {
                findViewById<TextView>(R.id.exo_next_channel_time)?.text = ""
                findViewById<TextView>(R.id.exo_next_channel_time)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Blanks and hides every now/next view, hides the EPG button and sets the progress bar to 0.
     */
    fun clearEpgViews() {
        findViewById<TextView?>(R.id.exo_epg)?.visibility = View.GONE
        findViewById<ProgressBar?>(R.id.progress_time_line)?.progress = 0
        findViewById<TextView?>(R.id.exo_channel_name)?.text = ""
        findViewById<TextView?>(R.id.exo_next_channel_name)?.text = ""
        findViewById<TextView?>(R.id.exo_channel_time)?.visibility = View.GONE
        findViewById<TextView?>(R.id.exo_channel_name)?.visibility = View.GONE
        findViewById<TextView?>(R.id.exo_next_channel_time)?.visibility = View.GONE
        findViewById<TextView?>(R.id.exo_next_channel_name)?.visibility = View.GONE
    }

    /**
     * Glide shows the app logo while loading and on error. An empty icon URL, or a layout without
     * the logo view, gets the app logo directly.
     */
    fun loadChannelLogo(streamIcon: String?) {
        // Load channel logo if available
        if (!streamIcon.isNullOrEmpty() && findViewById<ImageView?>(R.id.ivChannelLogo) != null) {
            Glide.with(this@IJKLivePlayerActivity)
                .load(streamIcon)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(findViewById<ImageView>(R.id.ivChannelLogo))
        } else {
            // Use default logo
            findViewById<ImageView?>(R.id.ivChannelLogo)?.setImageDrawable(
                ContextCompat.getDrawable(
                    this@IJKLivePlayerActivity,
                    R.drawable.ic_app_logo
                )
            )
        }
    }

    /**
     * Stores AppUtils.toSeekTime of the current position under seekTime; both decoder buttons call
     * this before restarting the player.
     */
    fun saveSeekPosition() {
        if (videoPlayer != null) {
            val seekTime = AppUtils.toSeekTime(videoPlayer?.currentPosition)
            AppPreferences.editor?.putLong("seekTime", seekTime)
            AppPreferences.editor?.apply()
        }
    }

}
