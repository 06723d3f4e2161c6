/*
 * Plays one media item handed to the activity by a view, send or "timeshift" intent, and drives
 * playback through a TV-style control overlay. onCreate reads the intent into mediaUri and calls
 * startPlayback. startPlayback checks permissions and DRM extras, builds the track selector, the
 * player, its listener and a DASH, SmoothStreaming, HLS or progressive source, then prepares it.
 * PlayerEventListener reacts to ready, buffering, ended and error states by saving position,
 * retrying with a delay or rebuilding the player. releasePlayer and savePlayerState share
 * startWindow, startPosition, resumePosition and shouldSeekOnReady, so a rebuilt player can seek
 * back to where the old one stopped. Key events, button clicks and lifecycle callbacks route into
 * the same pause, toggle and seek helpers.
 */
package com.velbevel.devplayer.player

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.listeners.TaskRunnable
import app.listeners.ToastUtils
import app.player.DownloadManagerHolder
import app.player.PlayerDialogs
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.super4k.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import core.PlaybackError
import core.PlaybackStarter
import core.PlayerEvents
import core.PlayerFactory
import core.RenderersProvider
import core.TrackSource
import crypto.DrmUnsupportedException
import crypto.FrameworkCrypto
import dash.DashChunkProvider
import dash.DashStreamSource
import dashmanifest.DashManifestReader
import extractor.ExtractorsProvider
import hls.ExtractorProvider
import hls.HlsDataSourceProvider
import hls.HlsStreamSource
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Objects
import java.util.UUID
import loader.CompositeLoaderFactory
import offline.FilteringParser
import offline.StreamKeyInfo
import playlist.FilteringPlaylistParser
import playlist.PlaylistTracker
import smooth.SmoothChunkProvider
import smooth.SmoothStreamSource
import source.BehindWindowException
import source.ItemModel
import source.ProgressiveSource
import ssmanifest.SsManifestReader
import upstream.DataStream
import upstream.LoadErrorPolicy
import util.Checks
import util.EqualityUtils
import util.PlaybackLogger
import app.core.CustomToast

class ExternalVideoPlayerActivity : AppCompatActivity(),
    View.OnClickListener, PlaybackStarter, PlayerControlView.VisibilityListener {

    /**
     * aspectModes is indexed by aspectRatioIndex, and the index saved under "aspectratio" must
     * stay within its five entries, so reordering or shortening it changes which mode a saved
     * index restores and which label onClick shows.
     */
    companion object {
        /**
         * Resize modes cycled by the aspect ratio button.
         */
        val aspectModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        )

        /**
         * One cookie manager is shared by every instance of the activity; onCreate installs it as
         * the process-wide default cookie handler only when it is not already the default.
         */
        var cookieManager: CookieManager? = CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * Tracks and manages DefaultTrackSelector instance.
     */
    var trackSelector: DefaultTrackSelector? = null

    /**
     * Media DRM used by the current DRM session manager.
     */
    var drmSessionManager: FrameworkMediaDrm? = null

    /**
     * Cache-backed data source factory created in onCreate; every build*MediaSource method reads
     * it, so onCreate must set it before startPlayback runs.
     */
    var mediaDataSourceFactory: DataStream.Factory? = null
    /**
     * Null whenever no player exists; startPlayback builds a new player only while this is null,
     * and releasePlayer sets it back to null.
     */
    var player: TrackSource? = null
    /**
     * retryOrShowError compares retryCount against this limit; STATE_READY resets retryCount to 0,
     * so the limit counts consecutive failed attempts.
     */
    @JvmField val maxRetries = 5
    @JvmField var retryCount = 0

    /**
     * Kept across player rebuilds: releasePlayer and onSaveInstanceState copy the live selector's
     * parameters here, and startPlayback applies them to the new selector.
     */
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    var mediaSource: ItemModel? = null

    /**
     * Last track groups seen by onTracksChanged; startPlayback clears it so the first track report
     * of a new player is always checked for unsupported tracks.
     */
    var lastTrackGroups: TrackGroupArray? = null

    /**
     * startAutoPlay, startWindow and startPosition describe where a new player should begin; a
     * startWindow of -1 tells startPlayback to skip the initial seekToWindow and let prepare reset
     * the position.
     */
    var startAutoPlay = false
    var startWindow = 0
    var startPosition: Long = 0
    /**
     * When true, the next STATE_READY seeks to resumePosition once and clears the flag;
     * releasePlayer sets it so a rebuilt player continues from the recorded millisecond position.
     */
    var shouldSeekOnReady = true
    var resumePosition = 0

    /** Aspect ratio index. */
    var aspectRatioIndex = 0

    /**
     * Current aspect ratio mode.
     */
    var resizeMode = aspectModes[aspectRatioIndex]

    /**
     * Set by onCreate from the intent before startPlayback; startPlayback plays this value rather
     * than intent.data.
     */
    var mediaUri: Uri? = null

    /**
     * All three handlers use the main looper; seekHandler batches seek presses, hideHandler hides
     * the aspect ratio label, errorHandler delays retries and is cleared in onDestroy.
     */
    var seekHandler: Handler? = null

    var hideHandler: Handler? = null

    var errorHandler: Handler? = null

    /**
     * Set in onPause when the player was playing, and consumed and cleared in onResume.
     */
    private var playOnResume = false

    /**
     * Accumulated seek distance in milliseconds, grown or shrunk by 10000 per press in seekBy and
     * handed to TaskRunnable after the presses stop.
     */
    @JvmField var seekOffset = 0

    var pauseButton: ImageButton? = null
    var playButton: ImageButton? = null
    var nextButton: ImageButton? = null
    var prevButton: ImageButton? = null
    var titleView: TextView? = null
    var rewindButton: ImageButton? = null
    var fastForwardButton: ImageButton? = null

    /**
     * Called by PlayerView through setPlaybackPreparer; startPlayback does nothing while a player
     * already exists.
     */
    override fun preparePlayback() {
        startPlayback()
    }


    /**
     * Before the limit is reached, each failure schedules a release and rebuild 3000 ms later and
     * counts it; with maxRetries 5 and no READY state between failures, attempts run at retryCount
     * 0 through 4 and the sixth failure finds retryCount 5 and shows the error.
     */
    fun retryOrShowError(playerActivity: ExternalVideoPlayerActivity) {
        if (playerActivity.retryCount >= playerActivity.maxRetries) {
            // Show error message if retries are exhausted
            val errorMessage = playerActivity.getString(R.string.playback_error_message)
            // The status layout and its text are looked up nullably, so a layout without them only
            // skips the message; the progress bar lookup below is not nullable.
            playerActivity.findViewById<LinearLayout?>(R.id.app_video_status)?.visibility =
                View.VISIBLE
            playerActivity.findViewById<TextView?>(R.id.app_video_status_text)?.text = errorMessage
            playerActivity.releasePlayer()
            playerActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        } else {
            // The retry runs on errorHandler so onDestroy can cancel a pending retry with
            // removeCallbacksAndMessages.
            playerActivity.errorHandler?.postDelayed({
                playerActivity.releasePlayer()
                playerActivity.startPlayback()
                playerActivity.retryCount++
            }, 3000L)
        }

    }

    /**
     * Inner class, so its callbacks read and change the activity's player, retry and position
     * fields directly.
     */
    inner class PlayerEventListener : PlayerEvents.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                PlayerEvents.STATE_READY -> {
                    // Reaching READY counts as success, so the retry counter starts again from
                    // zero for the next failure.
                    retryCount = 0
                    findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
                    try {
                        player?.let {
                            // Only the first READY after a rebuild seeks; later READY states after
                            // buffering leave the position alone because the flag is cleared
                            // first.
                            if (shouldSeekOnReady) {
                                shouldSeekOnReady = false
                                it.seekTo(resumePosition.toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                PlayerEvents.STATE_BUFFERING -> {
                    findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.VISIBLE
                }

                // An ended stream saves the player's window and position before anything else
                // runs, so a rebuild or the next item starts from fresh state.
                PlayerEvents.STATE_ENDED -> {
                    val streamType: String? = null
                    if (streamType == "live") {
                        savePlayerState()
                        retryOrShowError(this@ExternalVideoPlayerActivity)
                    } else {
                        savePlayerState()
                        nextButton?.performClick()
                    }
                }


            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Compared by reference, so the support check and toasts run once per new
            // TrackGroupArray instance rather than on every selection change.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo =
                    trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // Support value 1 means the tracks are unsupported
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 1) {
                        ToastUtils.showToast(
                            getString(R.string.error_unsupported_video),
                            3000,
                            3
                        )
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == 1) {
                        ToastUtils.showToast(
                            getString(R.string.error_unsupported_audio),
                            3000,
                            3
                        )
                    }
                }
                lastTrackGroups = trackGroups
            }
        }


        override fun onPlayerError(e: PlaybackError) {
            // Type 0 is a source error; look for a behind-live-window cause
            var behindLiveWindow = false
            // Walks the whole cause chain, so a BehindWindowException wrapped several levels deep
            // inside the source exception is still found.
            if (e.type == 0) {
                var cause: Throwable? = e.sourceException
                while (cause != null) {
                    if (cause is BehindWindowException) {
                        behindLiveWindow = true
                        break
                    }
                    cause = cause.cause
                }
            }
            if (behindLiveWindow) {
                // A behind-live-window error rebuilds the player with startWindow -1 and no resume
                // seek, so the new player is prepared with its position reset instead of seeking
                // to the stale one.
                releasePlayer()
                shouldSeekOnReady = false
                startAutoPlay = true
                startWindow = -1
                startPosition = -9223372036854775807L
                startPlayback()
            } else if (!e.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                savePlayerState()
                retryOrShowError(this@ExternalVideoPlayerActivity)
            } else {
                ToastUtils.showToast("Audio track issue found. Please change the audio track to none.", 3000, 3)
                // The player is not released on this path, and startPlayback only builds when
                // player is null, so this call keeps the current player.
                startPlayback()
            }

        }

        /**
         * A position discontinuity is also used as a moment to save state when the player already
         * holds an error.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            // Save the current state if playback has failed.
            val player = player
            if (player?.playbackError != null) {
                savePlayerState()
            }
        }
    }

    // Function to create a DrmSessionManager
    @Throws(DrmUnsupportedException::class)
    fun createDrmSessionManager(
        drmSchemeUuid: UUID,
        drmLicenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkCrypto> {
        // Initialize the HTTP data source factory
        val httpDataSourceFactory = DownloadManagerHolder.getInstance(this)
            .createHttpDataSourceFactory()
        // Build the DRM callback
        val drmCallback = HttpMediaDrmCallback(drmLicenseUrl, httpDataSourceFactory)

        // Parse and add key request properties if provided
        if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.size >= 2) {
            // Elements are read as key and value pairs; with an odd count the last key has no
            // value and is skipped, so ["A", "1", "B"] sets only A to "1".
            for (i in keyRequestPropertiesArray.indices step 2) {
                if (i + 1 < keyRequestPropertiesArray.size) {
                    val key = keyRequestPropertiesArray[i]
                    val value = keyRequestPropertiesArray[i + 1]
                    drmCallback.setKeyRequestProperty(key, value)
                }
            }
        }
        // Release previous DRM if it exists
        drmSessionManager?.let {
            // The field holds the FrameworkMediaDrm itself, and the previous one is released
            // before a new one is created so only one instance is kept.
            it.release()
            drmSessionManager = null
        }

        // Create and return the new DRM session manager
        val mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid)
        // Stored so releasePlayer can release this media DRM when the player goes away.
        drmSessionManager = mediaDrm
        // The null argument and the multiSession flag are passed through unchanged to the session
        // manager.
        return DefaultDrmSessionManager(
            drmSchemeUuid,
            mediaDrm,
            drmCallback,
            null,
            multiSession
        )
    }

    // Method to get the offline stream keys
    fun getOfflineStreamKeys(uri: Uri?): List<StreamKeyInfo> {
        // Get the offline stream keys for the given URI
        return DownloadManagerHolder.getInstance(this).getDownloadTracker().getActions(uri)
    }

    /**
     * Each early return leaves player null, so a later call from onRequestPermissionsResult, the
     * PlayerView preparer or a retry can try again.
     */
    fun startPlayback() {
        if (player == null) {
            val intent = intent
            intent.action
            val uris = arrayOf<Uri?>(intent.data)
            // The intent's data is replaced by mediaUri, so the single entry in uris is always the
            // URI chosen in onCreate.
            uris[0] = mediaUri

            if (!EqualityUtils.checkCleartextTrafficPermitted(*uris)) {
                ToastUtils.showToast(getString(R.string.error_cleartext_not_permitted), 3000, 3)
                return
            }
            // When this returns true a permission request is pending; onRequestPermissionsResult
            // calls startPlayback again once every permission is granted.
            if (EqualityUtils.maybeRequestReadExternalStoragePermission(this, *uris)) {
                return
            }

            var drmSessionManagerCache: DefaultDrmSessionManager<FrameworkCrypto>? = null
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession =
                    intent.getBooleanExtra("drm_multi_session", false)
                // The message id is narrowed as checks run: below SDK 18 it becomes "not
                // supported"; a scheme that yields no UUID keeps "unsupported scheme"; an
                // exception whose reason is not 1 becomes "unknown".
                var errorStringId = R.string.error_drm_unsupported_scheme
                if (EqualityUtils.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        val drmSchemeUuid = EqualityUtils.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (drmSchemeUuid != null) {
                            drmSessionManagerCache = createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                keyRequestPropertiesArray,
                                multiSession
                            )
                            // Once a session manager exists the id no longer matters, because the
                            // toast below only appears when drmSessionManagerCache is still null.
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: DrmUnsupportedException) {
                        // Reason 1 means the DRM scheme itself is unsupported
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                // Any DRM extra that does not end with a working session manager closes the
                // activity instead of attempting playback without DRM.
                if (drmSessionManagerCache == null) {
                    val errorMessage = getString(errorStringId)
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), errorMessage, 3000, 3)
                        .show()
                    finish()
                    return
                }
            }
            val abrAlgorithm: String? =
                intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: TrackSelection.Factory
            // A missing extra or "default" selects adaptive selection, "random" selects random
            // selection, and any other value closes the activity.
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                val errorMessage = getString(R.string.error_unrecognized_abr_algorithm)
                CustomToast.makeCustomToast(AppActivity.getAppContext(), errorMessage, 3000, 3).show()
                finish()
                return
            }

            // Create the renderers factory.
            val renderersFactory = RenderersProvider(this, 2)

            // The saved parameters are applied to each new selector, so track choices survive a
            // release and rebuild.
            trackSelector = DefaultTrackSelector(trackSelectionFactory).also {
                it.setParameters(trackSelectorParameters)
            }
            // Cleared so the new player's first onTracksChanged call always checks for unsupported
            // tracks.
            lastTrackGroups = null
            val newPlayer = PlayerFactory.createPlayer(this, renderersFactory, trackSelector, drmSessionManagerCache)
            player = newPlayer
            val eventListener = PlayerEventListener()
            // The thread check runs before each listener list is touched, so listeners are added
            // on the player's application thread.
            newPlayer.verifyApplicationThread()
            newPlayer.playerImpl.listeners.add(eventListener)
            player?.playWhenReady = startAutoPlay
            player?.let {
                it.verifyApplicationThread()
                it.analyticsCollector.listeners.add(PlaybackLogger(trackSelector))
            }

            // Set up player view
            findViewById<PlayerView?>(R.id.playerView)?.player = player
            // Registering this activity as preparer lets the view's retry control call
            // preparePlayback.
            findViewById<PlayerView?>(R.id.playerView)?.setPlaybackPreparer(this)

            // Create and prepare the media source.
            val sources =
                arrayOfNulls<ItemModel>(1)
            // uris and sources both have one element, so exactly one source is built and used as
            // mediaSource; a type outside 0 to 3 throws IllegalStateException.
            for (i in uris.indices) {
                val uri = uris[i]
                val type = EqualityUtils.inferContentType(uri, "")
                sources[i] = when (type) {
                    // DASH
                    0 -> buildDashMediaSource(uri)
                    // SmoothStreaming
                    1 -> buildSSMediaSource(uri)
                    // HLS
                    2 -> buildHLSMediaSourceMedia(uri)
                    // Progressive
                    3 -> buildMediaSource(uri)
                    else -> throw IllegalStateException("Unsupported type: $type")
                }
            }
            mediaSource = sources[0]

            // A saved window seeks the new player there before prepare, and prepare then keeps
            // that position; with -1 there is no seek and prepare resets the position.
            val haveStartPosition = startWindow != -1
            if (haveStartPosition) {
                player?.seekToWindow(startWindow, startPosition)
            }
            player?.prepare(mediaSource, !haveStartPosition, false)

        }
    }

    /**
     * If the controller is showing, this only hides it and returns without pausing; otherwise it
     * shows the controller and clicks the pause button so the player view handles the pause.
     */
    fun pausePlayback() {
        try {
            val player = player
            if (player != null) {
                // Hide the controller if it is showing.
                if (findViewById<PlayerView?>(R.id.playerView) != null) {
                    if (findViewById<PlayerView?>(R.id.playerView)!!.isControllerVisible()) {
                        findViewById<PlayerView?>(R.id.playerView)?.hideController()
                        return
                    }
                }
                findViewById<PlayerView?>(R.id.playerView)?.showController()

                // Set and request focus for the pause button.
                findViewById<View>(R.id.exo_pause).requestFocus()
                findViewById<View>(R.id.exo_pause).performClick()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as pausePlayback but clicking the play button, and hiding the controller when
     * it is already visible.
     */
    fun togglePlayback() {
        try {
            val player = player
            if (player != null) {
                // Hide the controller if it is showing.
                if (findViewById<PlayerView>(R.id.playerView).isControllerVisible()) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                } else {
                    findViewById<PlayerView?>(R.id.playerView)?.showController()
                    // Set and request focus for the play button.
                    findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    findViewById<ImageButton>(R.id.exo_play).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A new LoadErrorPolicy and extractor provider are built for each source, so sources share
     * only mediaDataSourceFactory.
     */
    private fun buildMediaSource(uri: Uri?): ItemModel {
        val loadErrorHandlingPolicy = LoadErrorPolicy()
        val extractorsFactory = ExtractorsProvider()
        return ProgressiveSource(
            uri,
            mediaDataSourceFactory,
            extractorsFactory,
            loadErrorHandlingPolicy,
            null,
            1048576,
            null,
            null
        )
    }

    /**
     * The manifest parser is wrapped with the download tracker's stream keys for this URI, and
     * Objects.requireNonNull throws NullPointerException for a null uri before the source is
     * built.
     */
    private fun buildDashMediaSource(uri: Uri?): ItemModel {
        val chunkSourceFactory = DashChunkProvider.Factory(mediaDataSourceFactory)
        val loadErrorHandlingPolicy = LoadErrorPolicy()
        val compositeLoaderFactory = CompositeLoaderFactory(1)
        val manifestParser = DashManifestReader()
        val offlineStreamKeys = getOfflineStreamKeys(uri)
        val filteringParser = FilteringParser(manifestParser, offlineStreamKeys)

        Checks.checkState(true)
        Objects.requireNonNull(uri)
        return DashStreamSource(
            null, uri, mediaDataSourceFactory, filteringParser,
            chunkSourceFactory, compositeLoaderFactory, loadErrorHandlingPolicy, 30000L, false, null,
            null
        )
    }

    /**
     * Built the same way as the DASH source: stream keys from the download tracker filter the
     * manifest, and a null uri throws NullPointerException.
     */
    private fun buildSSMediaSource(uri: Uri?): ItemModel {
        val chunkSourceFactory = SmoothChunkProvider.Factory(mediaDataSourceFactory)
        val loadErrorHandlingPolicy = LoadErrorPolicy()
        val compositeLoaderFactory = CompositeLoaderFactory(1)
        val manifestParser = SsManifestReader()
        val offlineStreamKeys = getOfflineStreamKeys(uri)
        val filteringParser = FilteringParser(manifestParser, offlineStreamKeys)

        Checks.checkState(true)
        Objects.requireNonNull(uri)
        return SmoothStreamSource(
            null,
            uri,
            mediaDataSourceFactory,
            filteringParser,
            chunkSourceFactory,
            compositeLoaderFactory,
            loadErrorHandlingPolicy,
            30000L,
            null,
            null
        )
    }

    /**
     * The playlist tracker and the source share one HLS data source provider and one load error
     * policy, and the playlist parser is filtered by the offline stream keys for this URI.
     */
    private fun buildHLSMediaSourceMedia(uri: Uri?): ItemModel {
        val hlsDataSourceFactory = HlsDataSourceProvider(mediaDataSourceFactory)
        val extractorFactory = ExtractorProvider.DEFAULT
        val loadErrorHandlingPolicy = LoadErrorPolicy()
        val compositeLoaderFactory = CompositeLoaderFactory(1)
        val offlineStreamKeys = getOfflineStreamKeys(uri)
        val playlistParserFactory = FilteringPlaylistParser(offlineStreamKeys)
        Checks.checkState(true)
        val playlistTracker =
            PlaylistTracker(
                hlsDataSourceFactory,
                loadErrorHandlingPolicy, playlistParserFactory
            )
        return HlsStreamSource(
            uri, hlsDataSourceFactory, extractorFactory, compositeLoaderFactory,
            loadErrorHandlingPolicy, playlistTracker, false, null, null
        )
    }

    /**
     * Order matters: the current position is recorded and shouldSeekOnReady set before release, so
     * the next READY of a rebuilt player seeks back to resumePosition.
     */
    fun releasePlayer() {
        player?.let {
            resumePosition = it.getCurrentPosition().toInt()
            shouldSeekOnReady = true
            it.seekTo(0)
            // Parameters are copied out of the selector before it is dropped, so startPlayback can
            // reapply them.
            trackSelector?.let { selector ->
                trackSelectorParameters = selector.parameters
            }
            savePlayerState()
            it.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        // The media DRM is released even when no player exists.
        drmSessionManager?.let {
            it.release()
            drmSessionManager = null
        }
    }

    /**
     * Presses within one second accumulate: each press cancels the pending seek, adds or subtracts
     * 10000 ms and restarts the 1000 ms delay, so three quick forward presses show "+30s" before
     * TaskRunnable runs.
     */
    fun seekBy(forward: Boolean) {
        try {
            player?.let { p ->
                seekHandler!!.removeCallbacksAndMessages(null)

                seekOffset += if (forward) 10000 else -10000
                // Zero and negative offsets take the second branch with the sign from integer
                // division, so -20000 shows "-20s" and 0 shows "0s".
                if (seekOffset > 0) {
                    findViewById<TextView?>(R.id.tv_seek_overlay)?.text =
                        "+" + (seekOffset / 1000).toString() + "s"
                } else {
                    findViewById<TextView?>(R.id.tv_seek_overlay)?.text =
                        (seekOffset / 1000).toString() + "s"
                }

                findViewById<LinearLayout?>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE

                seekHandler!!.postDelayed(TaskRunnable(p, this), 1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_player_tracker -> {
                // Show the player settings dialog
                PlayerDialogs.showPlayerSettingsDialog(this, trackSelector, player)
            }

            R.id.btn_aspect_ratio -> {
                // Increment the aspect ratio index and calculate the new resize mode
                aspectRatioIndex = (aspectRatioIndex + 1) % aspectModes.size
                resizeMode = aspectModes[aspectRatioIndex]
                findViewById<PlayerView?>(R.id.playerView)?.let {
                    val aspectRatioLayout = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                    val aspectRatioTextView =
                        findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                    val aspectRatioFrameLayout =
                        findViewById<PlayerView?>(R.id.playerView)
                    // Apply the calculated aspect ratio to the video player
                    aspectRatioFrameLayout?.setResizeMode(resizeMode)


                    // Update the aspect ratio text based on the index
                    when (aspectRatioIndex) {
                        0 -> aspectRatioTextView.text =
                            getString(R.string.exo_fit)

                        1 -> aspectRatioTextView.text =
                            getString(R.string.exo_fixed_width)

                        2 -> aspectRatioTextView.text =
                            getString(R.string.exo_fixed_height)

                        3 -> aspectRatioTextView.text =
                            getString(R.string.exo_fill)

                        4 -> aspectRatioTextView.text =
                            getString(R.string.exo_zoom)
                    }

                    // The new index is saved under "aspectratio", the same key onCreate reads to
                    // restore the mode.
                    PrefsHolder.editor?.putInt("aspectratio", aspectRatioIndex)
                    PrefsHolder.editor?.apply()
                    // Show the aspect ratio layout
                    aspectRatioLayout.visibility = View.VISIBLE
                    // Any pending hide is cancelled first, so the label stays visible for a full
                    // 3000 ms after the last press.
                    val hideHandler = this.hideHandler ?: Handler()
                    hideHandler.removeCallbacksAndMessages(null)
                    // Schedule to dismiss the layout after 3 seconds (3000 ms)
                    hideHandler.postDelayed({ aspectRatioLayout.visibility = View.GONE }, 3000)

                }

            }


            // Fast forward and rewind clicks, including ones made by dispatchKeyEvent through
            // performClick, go through seekBy.
            R.id.exo_ffwdd -> seekBy(true)
            R.id.exo_reww -> seekBy(false)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Fullscreen flags are set before super.onCreate and setContentView.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        // Created before any startPlayback call below, since every source builder reads it.
        mediaDataSourceFactory = DownloadManagerHolder.getInstance(this).createCacheDataSourceFactory()

        // Install the shared cookie manager
        val defaultHandler = CookieHandler.getDefault()
        if (defaultHandler !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // The saved index and its resize mode are restored here.
        aspectRatioIndex = PrefsHolder.prefs?.getInt("aspectratio", 3) ?: 3
        resizeMode = aspectModes[aspectRatioIndex]
        findViewById<PlayerView?>(R.id.playerView)?.setResizeMode(resizeMode)
        findViewById<PlayerView?>(R.id.playerView)?.setControllerVisibilityListener(this)
        findViewById<PlayerView?>(R.id.playerView)?.requestFocus()
        // A saved state restores the selector parameters and start point written by
        // onSaveInstanceState; a fresh start plays automatically with startWindow -1, so prepare
        // resets the position.
        if (savedInstanceState != null) {
            // Restore the player's state from the savedInstanceState
            trackSelectorParameters =
                savedInstanceState.getParcelable("track_selector_parameters")
            startAutoPlay = savedInstanceState.getBoolean("auto_play")
            startWindow = savedInstanceState.getInt("window")
            startPosition = savedInstanceState.getLong("position")
        } else {
            trackSelectorParameters =
                DefaultTrackSelector.Parameters.DEFAULT
            startAutoPlay = true
            startWindow = -1
            startPosition = -9223372036854775807L
        }



        pauseButton = findViewById<ImageButton?>(R.id.exo_pause)
        playButton = findViewById<ImageButton?>(R.id.exo_play)
        prevButton = findViewById<ImageButton?>(R.id.exo_prevv)
        rewindButton = findViewById<ImageButton?>(R.id.exo_reww)
        fastForwardButton = findViewById<ImageButton?>(R.id.exo_ffwdd)
        nextButton = findViewById<ImageButton?>(R.id.exo_nextt)
        titleView = findViewById<TextView?>(R.id.exo_title)

        findViewById<ImageButton?>(R.id.btn_player_tracker)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        nextButton?.visibility = View.GONE
        prevButton?.visibility = View.GONE
        rewindButton?.visibility = View.VISIBLE
        fastForwardButton?.visibility = View.VISIBLE
        // Handlers are created before the intent is handled, because startPlayback can trigger
        // errors whose retry posts to errorHandler.
        seekHandler = Handler(Looper.getMainLooper())
        hideHandler = Handler(Looper.getMainLooper())
        errorHandler = Handler(Looper.getMainLooper())

        val action = intent.action
        val type = intent.type
        // An intent without a MIME type is treated as unsupported whatever its action.
        if (type != null) {
            when (action) {
                Intent.ACTION_VIEW -> {
                    val urlString = intent.dataString
                    if (!urlString.isNullOrEmpty()) {
                        // The title is the text after the last slash, so ".../movies/clip.mp4"
                        // shows "clip.mp4".
                        val title = urlString.substring(urlString.lastIndexOf("/") + 1)
                        titleView?.text = title
                        mediaUri = Uri.parse(urlString)
                        retryCount = 0
                        startPlayback()
                    } else {
                        showUnsupportedFile()
                    }
                }

                Intent.ACTION_SEND -> {
                    // Any audio or video type is accepted, including a concrete type such as
                    // "video/mp4".
                    if (type.startsWith("audio/") || type.startsWith("video/")) {
                        val url = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        url?.let {
                            mediaUri = it
                            retryCount = 0
                            startPlayback()
                        } ?: showUnsupportedFile()
                    } else {
                        showUnsupportedFile()
                    }
                }

                Intent.ACTION_SEND_MULTIPLE -> {
                    // Multiple items are not handled.
                }

                "timeshift" -> {
                    // The timeshift action reads its URL from the extras instead of the intent
                    // data.
                    val timeshiftUrl = intent?.extras?.getString("url")
                    intent.extras?.getString("title")
                    if (timeshiftUrl.isNullOrEmpty()) {
                        showUnsupportedFile()
                    } else {
                        mediaUri = Uri.parse(timeshiftUrl)
                        retryCount = 0
                        startPlayback()
                    }
                }

                else -> showUnsupportedFile()
            }
        } else {
            showUnsupportedFile()
        }



        Handler(Looper.getMainLooper())
    }

    /**
     * Shows a toast and leaves the activity through the back-press dispatcher.
     */
    fun showUnsupportedFile() {
        ToastUtils.showToast("file not supported", 3000, 3)
        onBackPressedDispatcher.onBackPressed()
    }

    public override fun onResume() {
        super.onResume()
        // The controller is shown on every resume, which also moves focus to a play or pause
        // button through onVisibilityChange.
        if (findViewById<PlayerView?>(R.id.playerView) != null) {
            findViewById<PlayerView?>(R.id.playerView)?.showController()
        }
        if (playOnResume) {
            player?.playWhenReady = true
        }
        playOnResume = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Playback is retried only when at least one result came back and every requested
        // permission was granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startPlayback()
        }
    }

    public override fun onPause() {
        super.onPause()
        // pausePlayback may only hide the controller, so the lines below pause the player directly
        // after recording whether it was playing.
        pausePlayback()
        playOnResume = player?.playWhenReady == true
        player?.playWhenReady = false
        player?.let {
            resumePosition =
                it.getCurrentPosition().toInt()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // releasePlayer below overwrites resumePosition from the player when one exists.
        resumePosition = 0
        releasePlayer()
        errorHandler?.removeCallbacksAndMessages(null)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The live selector's parameters are copied first so the saved bundle holds the current
        // track choices.
        trackSelector?.let {
            trackSelectorParameters = it.parameters
        }
        savePlayerState()

        // These keys must match the ones onCreate reads from savedInstanceState.
        outState.putParcelable("track_selector_parameters", trackSelectorParameters)
        outState.putBoolean("auto_play", startAutoPlay)
        outState.putInt("window", startWindow)
        outState.putLong("position", startPosition)
    }

    /**
     * Does nothing without a player; a negative content position is stored as 0.
     */
    fun savePlayerState() {
        player?.let {
            startAutoPlay = it.playWhenReady
            startWindow = it.currentWindowIndex
            startPosition =
                it.contentPosition.coerceAtLeast(0L)
        }
    }

    /**
     * The button clicked depends on playWhenReady: while playing the pause button is clicked,
     * otherwise the play button.
     */
    fun togglePlayPauseFocus() {
        try {
            val player = player
            if (player != null) {
                if (findViewById<PlayerView>(R.id.playerView).isControllerVisible()) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    if (player.playWhenReady) {
                        // Pause is visible, request and perform click
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        findViewById<ImageButton>(R.id.exo_pause).performClick()
                    } else {
                        // Play is visible, request and perform click
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                        findViewById<ImageButton>(R.id.exo_play).performClick()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Play/pause keys are consumed here for both down and up events but act only on the first down
     * event, so holding the key does not toggle repeatedly.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                -> {
                if (isDown && event.repeatCount == 0) {
                    togglePlayPauseFocus()
                }
                return true
            }

            // Stop, play and pause keys are handled for both down and up events because isDown is
            // not checked, and they then fall through to super.dispatchKeyEvent.
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                pausePlayback()
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                togglePlayback()
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayback()
            }
        }
        try {
            if (player != null) {
                // A center or enter key released while the controller is hidden only reveals the
                // controller; focus is requested on pause and then play, so play ends up focused.
                if (!findViewById<PlayerView>(R.id.playerView).isControllerVisible() && !isDown && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Controller hidden: show it and move focus to the play/pause buttons
                    if (player != null && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()) {
                        findViewById<PlayerView>(R.id.playerView).showController()
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    }
                    return true
                }
                // Fast forward and step forward keys click the fast forward button, and rewind and
                // step backward keys the rewind button, so all of them go through seekBy.
                if (isDown) {
                    // Fast forward keys
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD) {
                        fastForwardButton?.performClick()
                        return true
                    }
                    // Rewind keys
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD) {
                        rewindButton?.performClick()
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns true for each handled key; any other key falls back to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                -> {
                togglePlayPauseFocus()
            }

            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE
                -> {
                pausePlayback()
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                togglePlayback()
            }

            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    // PlayerControlView.VisibilityListener implementation

    override fun onVisibilityChange(visibility: Int) {
        // A visible controller shows the system UI and focuses the pause button when it is
        // visible, otherwise the play button; a hidden controller sets fullscreen immersive-sticky
        // flags with the navigation bar hidden.
        if (visibility == View.VISIBLE) {

            try {
                findViewById<PlayerView?>(R.id.playerView)?.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (pauseButton?.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }

        } else {
            try {
                if (findViewById<PlayerView?>(R.id.playerView) != null) {
                    findViewById<PlayerView?>(R.id.playerView)?.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
