/*
 * Plays one media stream full screen and lets the user step through a list of related streams or
 * series episodes with on-screen buttons, remote keys and an auto-play prompt. onCreate reads the
 * launching intent and picks the list, then playStreamById finds the start index,
 * loadCurrentStream turns the entry at currentIndex into uri and a stored resume position, and
 * initializePlayer builds the player and its media source. playerListener then seeks to
 * playbackPosition the first time the player is ready, restarts or retries after errors, and
 * offers the next item at the end. Before any switch or exit, savePositionAndRelease writes the
 * position to the database and tears the player down. The steps share state through currentIndex,
 * playbackPosition, pendingSeek, released and the global AppFlags.isVodLoaded, which must be false
 * for a player to be built.
 */
package com.velbevel.devplayer.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import app.cache.MovieCache
import app.cache.SeriesCache
import app.callbacks.DialogActionCallback
import app.core.AppFlags
import app.core.AppUtils
import app.core.CustomToast
import app.core.buildSeriesUrl
import app.core.buildStreamUrl
import app.dialogs.ResumeDialogHelper
import app.listeners.TaskRunnable
import app.listeners.ToastUtils
import app.player.DownloadManagerHolder
import app.player.HideAspectRatioRunnable
import app.player.ListUtils
import app.player.PlayerDialogs
import app.player.StreamPlayerRunnable
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.session.PlaybackSession
import app.ui.AutoPlayDialog
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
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
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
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
import util.EqualityUtils
import util.PlaybackLogger

class StreamPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackStarter,
    PlayerControlView.VisibilityListener, AutoPlayDialog.AutoPlayListener {

    /**
     * Cache-backed factory created in onCreate; every media source built in initializePlayer reads
     * from it, so initializePlayer must not run before onCreate has set it.
     */
    var dataSourceFactory: DataStream.Factory? = null
    /**
     * Non-null from initializePlayer until savePositionAndRelease or an error restart clears it;
     * initializePlayer does nothing while it is set.
     */
    var player: TrackSource? = null
    var mediaSource: ItemModel? = null
    var trackSelector: DefaultTrackSelector? = null
    /**
     * Track selection settings copied from the selector before each release and given to the next
     * selector, so choices made in the settings dialog survive a change of stream or an error
     * restart.
     */
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Track groups last checked by onTracksChanged, compared by reference so the unsupported-track
     * toasts appear once per new group set rather than on every callback.
     */
    var lastTrackGroups: TrackGroupArray? = null
    /**
     * Holds the FrameworkMediaDrm behind the current DRM session manager; a new one releases the
     * old one first, and savePositionAndRelease releases it even when no player exists.
     */
    var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * Window to seek to before prepare; -1 means none, which makes initializePlayer prepare from
     * the default position instead.
     */
    var resumeWindowIndex: Int = 0
    /**
     * Position inside resumeWindowIndex used by seekToWindow; it is clamped to at least 0 when
     * captured and reset together with resumeWindowIndex when playback restarts from scratch.
     */
    var contentPosition: Long = 0L

    /**
     * URL of the item that initializePlayer plays next; loadCurrentStream and the intent branches
     * of onCreate set it before calling initializePlayer.
     */
    var uri: Uri? = null

    var uiHandler: Handler? = null
    /**
     * Main-thread handler for the seek overlay; seekBy cancels and reposts its single pending task
     * on every press.
     */
    var seekHandler: Handler? = null

    /**
     * Movie, live or m3u series entries to step through; after onCreate it holds at least the
     * launched model.
     */
    var streamList: ArrayList<StreamDataModel>? = null
    /**
     * Episodes handed over in the intent when a series is played without the m3u login type; used
     * instead of streamList in that mode.
     */
    var episodeList: List<EpisodeSeasonModel>? = null
    var currentEpisode: EpisodeSeasonModel? = null

    /**
     * Position in streamList or episodeList, depending on contentType and login type; the prev and
     * next buttons wrap it around both ends.
     */
    var currentIndex = 0

    var playButton: ImageButton? = null
    var pauseButton: ImageButton? = null
    var nextButton: ImageButton? = null
    var prevButton: ImageButton? = null
    var fastForwardButton: ImageButton? = null
    var rewindButton: ImageButton? = null
    var clockView: TextView? = null
    var titleView: TextView? = null
    var trackButton: ImageButton? = null
    var aspectButton: ImageButton? = null

    /**
     * Model of the item being played; in the episode mode it stays the series model and its
     * episode fields are filled when progress is saved.
     */
    var currentStream: StreamDataModel? = null

    /**
     * Set by onStop (cleared by onResume), onBackPressed, onCancelAutoPlay and onDestroy; while
     * set, player errors are ignored and no retry is posted.
     */
    @JvmField var released = false

    /**
     * Comes from the "type" intent extra, default "movie"; "series" with the login type chooses
     * which list and database calls are used, and the recent-watch values are turned into "movie"
     * before streams are loaded.
     */
    var contentType = "movie"
    /**
     * Accumulated skip in milliseconds; each seekBy press adds or subtracts 10000 and the overlay
     * shows the total.
     */
    @JvmField var seekOffset = 0

    /**
     * Compared against maxRetries by handlePlaybackError; every new item and every ready state
     * sets it back to 0.
     */
    @JvmField var retryCount = 0
    @JvmField val maxRetries = 5 // Set a max number of retries
    /**
     * Main-thread handler for delayed retries; onDestroy removes its callbacks so no retry runs
     * after the activity is gone.
     */
    var retryHandler: Handler? = null

    var mainHandler: Handler? = null
    /**
     * True between onPostResume and onPause; the auto-play dialog is shown only while it is true,
     * so no fragment transaction is started while the activity is paused.
     */
    var resumed: Boolean = true
    /**
     * When true, the next STATE_READY seeks to playbackPosition and clears it; loadCurrentStream
     * sets it only for items with a saved position.
     */
    var pendingSeek: Boolean = true

    /**
     * Index into RESIZE_MODES and into the label choice in onClick; restored from the
     * "aspectratio" preference with default 3.
     */
    var aspectRatioMode: Int = 3
    /**
     * Holds RESIZE_MODES[3] from construction until the aspect button first changes it.
     */
    var resizeMode = RESIZE_MODES[aspectRatioMode]

    /**
     * Set when a non-live item reaches STATE_ENDED so savePositionAndRelease does not store a
     * position for finished content; cleared whenever a new item is loaded.
     */
    var playbackEnded: Boolean = false

    /**
     * Resume point in milliseconds: read from the database in loadCurrentStream, applied on
     * STATE_READY while pendingSeek is set, and refreshed from the player in
     * savePositionAndRelease.
     */
    var playbackPosition = 0L
    /**
     * Category used for loading the movie list; "-3" passes through unchanged, otherwise it comes
     * from the model's playlist or category id.
     */
    var categoryId: String? = null

    /**
     * Called after a player error or the end of a live stream. Below maxRetries it schedules a
     * StreamPlayerRunnable three seconds later unless the activity has been marked released; at
     * the limit it shows the error panel, releases the player and hides the spinner.
     */
    fun handlePlaybackError() {
        // With maxRetries at 5, retryCount values 0 to 4 retry and 5 or more stop playback.
        if (retryCount >= maxRetries) {
            val errorMessage = getString(R.string.playback_error_message)
            findViewById<LinearLayout>(R.id.app_video_status)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.app_video_status_text)?.text = errorMessage
            savePositionAndRelease()
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else if (!released) {
            // A delayed retry posted before released became true still runs, since released is
            // checked only when posting.
            retryHandler?.postDelayed(StreamPlayerRunnable(this, 0), 3000)
        }
    }

    /**
     * Controller callback. When the controller appears, the clock is refreshed and focus goes to
     * whichever of pause or play is visible, so a remote can act on it at once; when it hides, the
     * system bars are hidden again.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            clockView?.text = AppUtils.currentTime()
            if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
                pauseButton!!.apply {
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
            } else {
                playButton?.apply {
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
            }
        } else {
            try {
                // Setting the flags again on every hide keeps the bars out of view after the
                // controller had let them show; exceptions are only printed.
                findViewById<PlayerView>(R.id.playerView)?.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the DRM session manager for initializePlayer. The license URL and HTTP factory form
     * the key callback, the key request properties are applied in pairs, and the new
     * FrameworkMediaDrm is kept in the field so it can be released later.
     */
    fun createDrmSessionManager(
        uuid: UUID, licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkCrypto> {
        val httpDataSourceFactory = DownloadManagerHolder.getInstance(this).createHttpDataSourceFactory()
        val drmCallback =
            HttpMediaDrmCallback(
                licenseUrl,
                httpDataSourceFactory
            )

        keyRequestPropertiesArray?.let {
            var i = 0
            // Reads name and value pairs; with an odd count the last entry is ignored, e.g.
            // ["A","1","B"] sets only A=1, because at i = 2 the test 2 < 2 fails.
            while (i < it.size - 1) {
                drmCallback.setKeyRequestProperty(
                    it[i],
                    it[i + 1]
                )
                i += 2
            }
        }
        // Releases any earlier media DRM before replacing it, so repeated calls do not leave one
        // open.
        drmSessionManager = drmSessionManager?.let {
            it.release()
            null
        }
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(
            uuid,
            drmSessionManager!!,
            drmCallback,
            null,
            multiSession
        )
    }

    // Index of the last entry matching the given url or id, 0 when none matches
    fun indexOfStream(streamUrl: String?): Int {
        // In series mode the m3u login type matches streamList entries by streamId and the other
        // login type matches episodeList by the episode id as text; every other content type
        // matches streamList by streamId.
        var index = 0
        if (contentType == "series") {
            val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                streamList?.forEachIndexed { i, stream ->
                    if (stream.streamId == streamUrl) {
                        index = i
                    }
                }
            } else {
                episodeList?.forEachIndexed { i, episode ->
                    if (episode.id.toString() == streamUrl) {
                        index = i
                    }
                }
            }
        } else {
            streamList?.forEachIndexed { i, stream ->
                if (stream.streamId == streamUrl) {
                    index = i
                }
            }
        }
        return index
    }

    /**
     * Stream keys that the download tracker holds for the URI; each media source wraps its parser
     * with them.
     */
    fun getOfflineStreamKeys(uri: Uri?): List<StreamKeyInfo> {
        return DownloadManagerHolder.getInstance(this).getDownloadTracker().getActions(uri)
    }

    /**
     * Builds and prepares a new player for uri. It does nothing while a player exists or while
     * AppFlags.isVodLoaded is set, and may stop early on a permission or DRM problem. Otherwise it
     * chooses track selection, attaches listeners and the PlayerView, builds one media source by
     * the inferred type and prepares it, with or without a saved start window.
     */
    fun initializePlayer() {
        // AppFlags.isVodLoaded is set by onBackPressed, onCancelAutoPlay and onDestroy, so a
        // pending retry or dialog action cannot restart playback after the user has left.
        if (player == null && !AppFlags.isVodLoaded) {
            val intent = intent
            val playerUrl = arrayOf<Uri?>(intent.data)
            // The intent data is overwritten by uri, so the checks below and the media source all
            // use the URL chosen by loadCurrentStream or onCreate.
            playerUrl[0] = uri
            // A plain HTTP URL that the network policy refuses gets a toast, and no player is
            // built.
            if (!EqualityUtils.checkCleartextTrafficPermitted(*playerUrl)) {
                ToastUtils.showToast(getString(R.string.error_cleartext_not_permitted), 3000, 3)
                return
            }
            // When this returns true no player is built now; a later call must start playback.
            if (EqualityUtils.maybeRequestReadExternalStoragePermission(this, *playerUrl)) {
                return
            }

            var drmSessionManager: DefaultDrmSessionManager<FrameworkCrypto>? = null
            // DRM is used only when the launching intent carries a scheme; any failure to get a
            // session manager ends the activity with a toast naming the reason.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)

                var errorStringId: Int = R.string.error_drm_unsupported_scheme
                // Below API 18 the message is always the not-supported one; from 18 up it stays at
                // unsupported-scheme unless the exception code below changes it.
                if (EqualityUtils.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        // "drm_scheme" wins when both extras are present.
                        val drmSchemeExtra = if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        val drmSchemeUuid = EqualityUtils.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (drmSchemeUuid != null) {
                            drmSessionManager = createDrmSessionManager(
                                drmSchemeUuid, drmLicenseUrl ?: "", keyRequestPropertiesArray, multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: DrmUnsupportedException) {
                        // An error whose reason is 1 keeps the unsupported-scheme message; any other
                        // value switches to the unknown-error message.
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                // Reached with null when the SDK is too old, the scheme gives no UUID, or creation
                // threw.
                if (drmSessionManager == null) {
                    CustomToast.makeCustomToast(
                        AppActivity.getAppContext(),
                        getString(errorStringId),
                        3000,
                        3
                    ).show()
                    finish()
                    return
                }
            }

            // A missing extra or "default" picks adaptive selection, "random" picks random
            // selection, and any other value ends the activity with a toast.
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: TrackSelection.Factory
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                CustomToast.makeCustomToast(
                    AppActivity.getAppContext(),
                    getString(R.string.error_unrecognized_abr_algorithm),
                    3000,
                    3
                ).show()
                finish()
                return
            }

            val renderersFactory = RenderersProvider(this, 2)
            // The saved parameters are applied to each new selector, so overrides from an earlier
            // player carry over.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector?.setParameters(trackSelectorParameters)
            // Cleared so the first onTracksChanged of the new player always checks track support.
            lastTrackGroups = null
            player = PlayerFactory.createPlayer(this, renderersFactory, trackSelector, drmSessionManager)
            // The listener is added here and again in onResume and removed in onPause, so errors
            // and state changes are handled only while the activity is in the foreground.
            player?.playerImpl?.listeners?.add(playerListener)
            player?.playWhenReady = true
            player?.let {
                val eventLogger = PlaybackLogger(trackSelector)
                it.verifyApplicationThread()
                it.analyticsCollector.listeners.add(eventLogger)
            }
            findViewById<PlayerView>(R.id.playerView)?.setPlayer(player)
            // With this activity as preparer, a retry from the PlayerView goes through
            // preparePlayback back to initializePlayer.
            findViewById<PlayerView>(R.id.playerView)?.setPlaybackPreparer(this)
            val mediaSources = arrayOfNulls<ItemModel>(1)
            // Only one URI is played; the loop and array fill the single source at index 0.
            for (i in 0..0) {
                val thisUri = playerUrl[i]
                // The inferred type picks the source: 0 builds a Dash source, 1 a Smooth Streaming
                // source, 2 an HLS source, 3 a progressive source, and any other value throws.
                val type = EqualityUtils.inferContentType(thisUri, "")

                // The Dash and Smooth sources both use a 30000 ms value and the progressive source
                // a 1048576 value; the adaptive ones also filter their manifests by the offline
                // stream keys.
                mediaSources[i] = when (type) {
                    0 -> {
                        val chunkSourceFactory = DashChunkProvider.Factory(dataSourceFactory)
                        val loadErrorHandlingPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val manifestParser = DashManifestReader()
                        val streamKeys = getOfflineStreamKeys(thisUri)
                        DashStreamSource(
                            null, thisUri, dataSourceFactory,
                            FilteringParser(manifestParser, streamKeys), chunkSourceFactory,
                            loaderFactory, loadErrorHandlingPolicy, 30000L, false, null, null
                        )
                    }
                    1 -> {
                        val chunkSourceFactory = SmoothChunkProvider.Factory(dataSourceFactory)
                        val loadErrorHandlingPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val manifestParser = SsManifestReader()
                        val streamKeys = getOfflineStreamKeys(thisUri)
                        SmoothStreamSource(
                            null, thisUri, dataSourceFactory,
                            FilteringParser(manifestParser, streamKeys), chunkSourceFactory,
                            loaderFactory, loadErrorHandlingPolicy, 30000L, null, null
                        )
                    }
                    2 -> {
                        val hlsDataSourceFactory = HlsDataSourceProvider(dataSourceFactory)
                        val extractorFactory = ExtractorProvider.DEFAULT
                        val loadErrorHandlingPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val playlistParserFactory = FilteringPlaylistParser(getOfflineStreamKeys(thisUri))
                        val playlistTracker = PlaylistTracker(hlsDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory)
                        HlsStreamSource(
                            thisUri, hlsDataSourceFactory, extractorFactory, loaderFactory,
                            loadErrorHandlingPolicy, playlistTracker, false, null, null
                        )
                    }
                    3 -> {
                        val loadErrorHandlingPolicy = LoadErrorPolicy()
                        val extractorsFactory = ExtractorsProvider()
                        ProgressiveSource(
                            thisUri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy,
                            null, 1048576, null, null
                        )
                    }
                    else -> {
                        // The exception leaves initializePlayer after the player has been created
                        // and attached; loadCurrentStream catches and prints it, while the
                        // onCreate intent paths and the resume dialog call it with no catch.
                        throw IllegalStateException("Unsupported type: $type")
                    }
                }
            }
            mediaSource = mediaSources[0]

            // resumeWindowIndex is -1 after onCreate and after a behind-live-window restart, and a
            // real window index once savePlaybackState has run.
            val haveStartPosition = resumeWindowIndex != -1
            if (haveStartPosition) {
                player?.seekToWindow(resumeWindowIndex, contentPosition)
            }
            // The second argument is true only when no saved window exists, so a seekToWindow done
            // just above is kept rather than reset.
            player?.prepare(
                mediaSource,
                !haveStartPosition,
                false
            )
        }
    }

    /**
     * Handles the rewind, previous, fast-forward, next, aspect ratio and track buttons that
     * onCreate registers; play and pause are not handled here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // When the controller is hidden the press only shows it and the button's own action does
            // not run; only a later press performs it. The other control buttons follow the same rule.
            R.id.exo_reww -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                rewindButton?.apply {
                    isFocusable = true
                    requestFocus()
                }
                // Rewind and fast-forward only add to a pending skip; the seek itself is left to
                // the task that seekBy posts.
                seekBy(false)
            }

            R.id.exo_prevv -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                prevButton?.apply {
                    isFocusable = true
                    requestFocus()
                }
                // Cleared so the position of the item being left is still saved even if it had
                // just ended.
                playbackEnded = false
                // Stores the outgoing item's position and releases the player before currentIndex
                // changes, so the save uses the right model.
                savePositionAndRelease()
                // Moves back one entry and wraps from 0 to the last index, e.g. with 4 entries
                // index 0 goes to 3.
                if (contentType == "series") {
                    val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                    if (loginType == "xtream code m3u") {
                        currentIndex = if (currentIndex == 0) streamList!!.size - 1 else currentIndex - 1
                    } else {
                        currentIndex = if (currentIndex == 0) episodeList!!.size - 1 else currentIndex - 1
                    }
                } else if (!streamList.isNullOrEmpty()) {
                    currentIndex = if (currentIndex == 0) streamList!!.size - 1 else currentIndex - 1
                }
                // The next item starts at 0 unless loadCurrentStream finds a stored position for
                // it.
                playbackPosition = 0L
                loadCurrentStream()
            }

            R.id.exo_ffwdd -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                fastForwardButton?.apply {
                    requestFocus()
                }
                // Two quick presses raise seekOffset from 0 to 20000 and show "+20s" on the
                // overlay.
                seekBy(true)
            }

            R.id.exo_nextt -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                nextButton?.apply {
                    requestFocus()
                }
                // Unlike previous, playbackEnded is not cleared here, so after an item ends its
                // position is not stored again.
                savePositionAndRelease()
                if (contentType == "series") {
                    val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                    if (loginType == "xtream code m3u") {
                        if (!streamList.isNullOrEmpty()) {
                            // The last position is the value ListUtils.sizeMinusOffset(streamList,
                            // 1) returns; at that index it wraps to 0, otherwise it moves forward
                            // one.
                            currentIndex = if (currentIndex == ListUtils.sizeMinusOffset(streamList, 1))
                                0
                            else
                                currentIndex + 1
                        }
                    } else if (episodeList?.isNotEmpty() == true) {
                        // Episodes wrap the same way, e.g. with 3 episodes index 2 goes back to 0.
                        currentIndex = if (currentIndex == episodeList!!.size - 1)
                            0
                        else
                            currentIndex + 1
                    }
                } else {
                    if (!streamList.isNullOrEmpty()) {
                        currentIndex = if (currentIndex == ListUtils.sizeMinusOffset(streamList, 1))
                            0
                        else
                            currentIndex + 1
                    }
                }

                // As with previous, the position stored for the new item, if any, is read again in
                // loadCurrentStream.
                playbackPosition = 0L
                loadCurrentStream()
            }

            R.id.btn_aspect_ratio -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                aspectButton?.requestFocus()
                // Cycles through the five modes. From 4 the mode becomes 5, RESIZE_MODES[5 % 5]
                // gives 0, and the mode is stored as 0 with the fit label; a restored value such
                // as 7 becomes 8 and then 3.
                aspectRatioMode++
                resizeMode = RESIZE_MODES[aspectRatioMode % RESIZE_MODES.size]
                aspectRatioMode %= RESIZE_MODES.size

                findViewById<PlayerView>(R.id.playerView)?.let {
                    val layout = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                    val tvAspectRatio = findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                    findViewById<PlayerView>(R.id.playerView)?.setResizeMode(resizeMode)
                    when (aspectRatioMode) {
                        0 -> {
                            tvAspectRatio.text = getString(R.string.exo_fit)
                        }

                        1 -> {
                            tvAspectRatio.text = getString(R.string.exo_fixed_width)
                        }

                        2 -> {
                            tvAspectRatio.text = getString(R.string.exo_fixed_height)
                        }

                        3 -> {
                            tvAspectRatio.text = getString(R.string.exo_fill)
                        }

                        4 -> {
                            tvAspectRatio.text = getString(R.string.exo_zoom)
                        }
                    }
                    // The chosen mode is saved so onCreate restores it next time.
                    PrefsHolder.editor?.putInt("aspectratio", aspectRatioMode)
                    PrefsHolder.editor?.apply()
                    layout.visibility = View.VISIBLE
                    // Any earlier hide task is removed, so the label stays three seconds after the
                    // last press rather than the first.
                    val handler = uiHandler ?: Handler(Looper.getMainLooper())
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(HideAspectRatioRunnable(layout, 2), 3000)
                }
            }

            R.id.btn_player_tracker -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView).showController()
                    return
                }
                trackButton?.requestFocus()
                // The dialog works on the live selector and player, so changes apply at once and
                // are saved into trackSelectorParameters on the next release.
                PlayerDialogs.showPlayerSettingsDialog(this, trackSelector, player)
            }
        }
    }

    /**
     * Puts focus on pause when it is visible, otherwise on play; used when the controller is shown
     * by the up key and on resume.
     */
    fun requestControllerFocus() {
        if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
            pauseButton!!.apply {
                isFocusable = true
                requestFocus()
            }
        } else {
            playButton?.apply {
                isFocusable = true
                requestFocus()
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        when (event?.keyCode) {
            // The event is not consumed; once the controller is shown, focus moves to the pause or play
            // button and super still receives the key.
            KeyEvent.KEYCODE_DPAD_UP -> {

                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView)?.showController()
                    requestControllerFocus()
                }
            }

            // These keys are consumed here and act once on key down, so onKeyDown and onKeyUp
            // do not receive them.
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (event?.action == KeyEvent.ACTION_DOWN) fastForwardButton?.performClick()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (event?.action == KeyEvent.ACTION_DOWN) rewindButton?.performClick()
                return true
            }
        }
        // Every key not consumed above, including the up key, continues through normal dispatch to
        // onKeyDown and onKeyUp.
        return super.dispatchKeyEvent(event)
    }

    /**
     * Consumes the keys it handles and returns true; others go to super. Play-pause keys act here
     * on key down, and back calls onBackPressed directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlaybackFromKey()

            KeyEvent.KEYCODE_BACK -> onBackPressed()

            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { fastForwardButton?.performClick() }

            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> { rewindButton?.performClick() }

            // These keys call togglePlayPause on down and again on up: the down press shows the
            // controller and clicks pause, and the up press finds the controller visible and hides
            // it.
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()

            // Play is handled on both down and up, so one press runs resumePlayback twice.
            KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback()

            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * On release, centre and enter only bring up a hidden controller; the other handled keys act
     * as in onKeyDown and are consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && !findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView)?.showController()
                }
            }

            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Toggled once in onKeyDown; the release is only consumed.
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback()

            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()

            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { fastForwardButton?.performClick() }

            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> { rewindButton?.performClick() }

            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    fun resumePlayback() {
        try {
            // Nothing happens unless AppUtils.isAuthorized() returns true; exceptions are
            // printed and ignored.
            val isAllowed = AppUtils.isAuthorized()
            if (isAllowed) {
                // Clicks the player view's own play button so the PlayerView's control logic
                // handles the state change.
                findViewById<PlayerView>(R.id.playerView).showController()
                findViewById<ImageButton>(R.id.exo_play).apply {
                    requestFocus()
                    performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no player nothing happens; a visible controller is only hidden, while a hidden one is
     * shown and its pause button clicked.
     */
    fun togglePlayPause() {
        try {
            if (player != null) {
                // If the controller is visible the press only hides it; otherwise it is shown and the pause
                // button is clicked.
                if (findViewById<PlayerView>(R.id.playerView) != null
                    && findViewById<PlayerView>(R.id.playerView).isControllerVisible()
                ) {
                    findViewById<PlayerView>(R.id.playerView)?.hideController()
                    return
                }
                findViewById<PlayerView>(R.id.playerView)?.showController()
                findViewById<View>(R.id.exo_pause).apply {
                    requestFocus()
                    performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Chooses the button from playWhenReady: a playing or ready-to-play player is paused, and
     * anything else, including a missing player, clicks play.
     */
    fun togglePlaybackFromKey() {
        try {
            findViewById<PlayerView>(R.id.playerView).showController()
            if (player != null) {
                // When playWhenReady is true the pause button is clicked; otherwise, or with no player, the
                // play button is clicked.
                if (player!!.playWhenReady) {
                    findViewById<ImageButton>(R.id.exo_pause).let {
                        it.requestFocus()
                        it.performClick()
                    }
                    return
                }
            }
            findViewById<ImageButton>(R.id.exo_play).let {
                it.requestFocus()
                it.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records where the player is for the next initializePlayer; does nothing without a player.
     */
    fun savePlaybackState() {
        if (player != null) {
            player!!.playWhenReady
            resumeWindowIndex = player!!.currentWindowIndex
            // Clamped so a negative position never becomes the seekToWindow target.
            contentPosition = Math.max(0L, player!!.contentPosition)
        }
    }

    /**
     * Stores the position of the item being left, then releases the player and clears the player,
     * source and selector fields. Callers must run it before changing currentIndex or
     * currentStream, since the save uses the current models.
     */
    fun savePositionAndRelease() {
        player?.apply {
            // Inside apply, calls without a label go to the player, so this reads the player's own
            // position.
            playbackPosition = getCurrentPosition()
            // Positions of 100 ms or less, and items that reached their end, are not stored; e.g.
            // leaving at 50 ms changes nothing in the database.
            if (!playbackEnded && playbackPosition > 100) {
                val model = currentStream
                // Movies, and everything played with the m3u login type, are stored per stream;
                // other items are stored per episode together with the series progress.
                if (model != null && (model.streamType == "movie"
                            || (PrefsHolder.prefs?.getString("login_type", "xtream code api")
                        ?: "xtream code api") == "xtream code m3u")
                ) {
                    // The cached movie list is cleared and the flag set so the lists shown
                    // elsewhere load again with the new position.
                    AppFlags.isPlaylistLoaded = true
                    MovieCache.items = null
                    // An existing row only gets its position updated; otherwise the whole model is
                    // inserted with the position copied into lastPosition.
                    if (DatabaseHelper(this@StreamPlayerActivity)
                            .isStreamSaved(model.streamId, model.streamType)
                    ) {
                        DatabaseHelper(this@StreamPlayerActivity).saveStreamPosition(
                            model.streamId, playbackPosition
                        )
                    } else {
                        model.lastPosition = playbackPosition.toString()
                        model.let {
                            DatabaseHelper(this@StreamPlayerActivity).saveStreamRecord(
                                it, "movie"
                            )
                        }
                    }
                } else {
                    // The flag and the cleared SeriesCache make the series lists reload after
                    // returning.
                    AppFlags.isSeriesLoaded = true
                    currentEpisode?.let { episode ->
                        if (DatabaseHelper(this@StreamPlayerActivity).isEpisodeSaved(episode.id)) {
                            DatabaseHelper(this@StreamPlayerActivity).saveEpisodePosition(
                                episode.id, playbackPosition
                            )
                        } else {
                            episode.playbackPosition = playbackPosition
                            DatabaseHelper(this@StreamPlayerActivity).saveEpisodeRecord(episode)
                        }

                        // The series model records which episode and season was reached; an
                        // existing series row gets the progress, otherwise the model is inserted.
                        currentStream?.let { stream ->
                            stream.episodeId = episode.id ?: 0
                            stream.seasonNumber = episode.seasonNumber ?: 0
                            SeriesCache.items = null
                            // Uses the shared helper instance instead of a new helper like the
                            // calls above.
                            if (DatabaseHelper.getInstance().isStreamSaved(
                                    stream.streamId, "series"
                                )
                            ) {
                                DatabaseHelper.getInstance().saveEpisodeProgress(
                                    episode.id ?: 0, episode.seasonNumber ?: 0, stream.streamId
                                )
                            } else {
                                DatabaseHelper.getInstance().saveStreamRecord(
                                    stream, "series"
                                )
                            }
                        }
                    }
                }
            }
            // Set so a player rebuilt for the same item seeks back to playbackPosition once it is
            // ready.
            pendingSeek = true
            seekTo(0)
            // Saved before release so the next selector starts with the same settings.
            trackSelector?.let {
                trackSelectorParameters = it.parameters
            }
            savePlaybackState()
            release()
            // Labelled because inside apply the player is the receiver; this clears the activity's
            // field.
            this@StreamPlayerActivity.player = null
            mediaSource = null
            trackSelector = null
        }
        // Runs even when no player existed, so a DRM session from a failed start is still
        // released.
        drmSessionManager = drmSessionManager?.let {
            it.release()
            null
        }
    }

    /**
     * Adds 10000 ms forward or back to seekOffset, shows the total on the overlay and restarts a
     * one-second TaskRunnable, so a quick run of presses yields one pending task. Going back from
     * 0 shows "-10s"; a forward press then a back press shows "0s".
     */
    fun seekBy(forward: Boolean) {
        try {
            val currentPlayer = player
            if (currentPlayer != null) {
                // The double bang relies on onCreate having created seekHandler.
                seekHandler!!.removeCallbacksAndMessages(null)
                seekOffset = if (forward) seekOffset + 10000 else seekOffset - 10000
                if (seekOffset > 0) {
                    findViewById<TextView>(R.id.tv_seek_overlay)?.text = "+" + seekOffset / 1000 + "s"
                } else {
                    findViewById<TextView>(R.id.tv_seek_overlay)?.text = "${seekOffset / 1000}s"
                }
                findViewById<LinearLayout>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
                // Posting happens only with a player present, so presses without one change
                // nothing.
                seekHandler!!.postDelayed(TaskRunnable(currentPlayer, this), 1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marking released first keeps errors raised during stop from scheduling retries; onResume
     * clears it.
     */
    override fun onStop() {
        released = true
        super.onStop()
        if (EqualityUtils.SDK_INT > 23) {
            findViewById<PlayerView>(R.id.playerView)?.onPause()
        }
    }

    /**
     * Removes the listener so a paused activity reacts to no player events, pauses through the
     * controller's button, and clears resumed so no dialog is shown.
     */
    public override fun onPause() {
        super.onPause()
        player?.playerImpl?.listeners?.remove(playerListener)
        // findViewById here is not null-checked, unlike the player view calls.
        findViewById<ImageButton>(R.id.exo_pause).performClick()
        if (EqualityUtils.SDK_INT > 23) {
            findViewById<PlayerView>(R.id.playerView)?.onPause()
        }
        // onPostResume sets it back, after the activity is fully resumed.
        resumed = false
    }

    public override fun onPostResume() {
        super.onPostResume()
        resumed = true
    }

    public override fun onResume() {
        super.onResume()
        // Errors are handled again and retries may be posted from here on.
        released = false
        if (findViewById<PlayerView>(R.id.playerView) != null) {
            findViewById<PlayerView>(R.id.playerView)?.showController()
        }
        requestControllerFocus()
        // Adds back the listener removed in onPause.
        player?.playerImpl?.listeners?.add(playerListener)
        if (EqualityUtils.SDK_INT > 23) {
            findViewById<PlayerView>(R.id.playerView)?.onResume()
        }
    }

    /**
     * With the controller visible the press only hides it; a second press leaves and sets the
     * flags that stop further player starts and error handling.
     */
    override fun onBackPressed() {
        if (findViewById<PlayerView>(R.id.playerView) != null
            && findViewById<PlayerView>(R.id.playerView).isControllerVisible()
        ) {
            findViewById<PlayerView>(R.id.playerView)?.hideController()
            return
        }

        // super runs before the flags are set, so code reached from it sees the old values.
        super.onBackPressed()
        AppFlags.isVodLoaded = true
        released = true
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
    }

    /**
     * Lets the user choose how to start an item with a saved position; every action that starts
     * playback goes through initializePlayer.
     */
    fun showResumeDialog(title: String) {
        ResumeDialogHelper.show(this, title, object : DialogActionCallback {
            override fun onAction(action: Int) {
                when (action) {
                    // Action 1 zeroes playbackPosition, so the ready-state seek goes to 0.
                    1 -> {
                        playbackPosition = 0L
                        pendingSeek = true
                        initializePlayer()
                    }
                    // Action 2 keeps the stored position for the ready-state seek.
                    2 -> {
                        pendingSeek = true
                        initializePlayer()
                    }
                    // Action 3 leaves the player without starting playback.
                    3 -> onBackPressed()
                }
            }
        })
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }

    /**
     * Sets up the full-screen view, restores the aspect mode, wires buttons and handlers, and
     * resets the resume window, then starts playback from the intent: view or share actions play a
     * URL or shared stream directly, "timeshift" plays a URL, "series" builds an m3u stream list
     * or takes the intent's episode list, and any other type loads streams for the model's
     * category.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-screen flags are set before super and setContentView.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        DatabaseHelper2(this)
        // Cleared so initializePlayer may build a player for this activity; leaving sets it again.
        AppFlags.isVodLoaded = false
        dataSourceFactory =
            DownloadManagerHolder.getInstance(this).createCacheDataSourceFactory()
        // The shared CookieManager is installed as the process default once; later activities find
        // it already set.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // Values outside 0 to 4 fall to resize mode 3 below, while aspectRatioMode keeps the
        // stored value until the aspect button wraps it.
        aspectRatioMode = PrefsHolder.prefs?.getInt("aspectratio", 3) ?: 3
        findViewById<PlayerView>(R.id.playerView)?.setResizeMode(
            when (aspectRatioMode) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> 3
            }
        )

        findViewById<PlayerView>(R.id.playerView)?.setControllerVisibilityListener(this)
        findViewById<PlayerView>(R.id.playerView)?.requestFocus()
        // A fresh start uses default track settings and no saved window, so the first player
        // prepares from its default position.
        trackSelectorParameters = DefaultTrackSelector.Parameters.DEFAULT
        resumeWindowIndex = -1
        contentPosition = -9223372036854775807L

        clockView = findViewById(R.id.tvDateTime)
        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)

        // The main-thread handlers must exist before any playback starts, since seekBy and retries
        // use them without creating them.
        uiHandler = Handler(Looper.getMainLooper())
        trackButton = findViewById(R.id.btn_player_tracker)
        trackButton?.setOnClickListener(this)

        aspectButton = findViewById(R.id.btn_aspect_ratio)
        aspectButton?.setOnClickListener(this)

        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        seekHandler = Handler(Looper.getMainLooper())
        mainHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())
        // Read before the intent branches, which depend on it.
        contentType = intent?.getStringExtra("type") ?: "movie"

        // These actions carry a URL or shared stream instead of a model, so no list is loaded and
        // the prev and next buttons have nothing to step through.
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_VIEW) {
            when (intent.action) {
                Intent.ACTION_VIEW -> {
                    when {
                        !intent.dataString.isNullOrEmpty() -> {
                            val url = intent.dataString
                            val title = url?.substring(url.indexOf("/") + 1)
                            titleView?.text = title
                            uri = Uri.parse(url)
                            retryCount = 0
                            initializePlayer()
                        }
                        else -> {
                            showUnsupportedError()
                        }
                    }
                }
                Intent.ACTION_SEND -> {
                    when (intent.type?.substringBefore('/')?.let { "$it/*" }) {
                        "audio/*",
                        "video/*" -> {
                            val uriString = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                            when {
                                uriString != null -> {
                                    uri = uriString
                                    retryCount = 0
                                    initializePlayer()
                                }
                                else -> {
                                    showUnsupportedError()
                                }
                            }
                        }
                        else -> {
                            showUnsupportedError()
                        }
                    }
                }
                Intent.ACTION_SEND_MULTIPLE -> {
                }
                else -> {
                    showUnsupportedError()
                }
            }
            Handler(Looper.getMainLooper())
        } else {
            // Timeshift plays one URL, so previous and next are hidden and rewind and fast-forward
            // shown.
            if (contentType == "timeshift") {
                val url: String? = intent?.getStringExtra("url")
                titleView?.text = intent.getStringExtra("title") ?: ""
                nextButton?.visibility = View.GONE
                prevButton?.visibility = View.GONE
                rewindButton?.visibility = View.VISIBLE
                fastForwardButton?.visibility = View.VISIBLE
                if (!url.isNullOrEmpty()) {
                    uri = Uri.parse(url)
                    retryCount = 0
                    initializePlayer()
                } else {
                    showUnsupportedError()
                }
            } else if (contentType == "series") {
                // With the m3u login type a series entry is played like a movie list; otherwise
                // the intent carries the episodes.
                val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                if (loginType == "xtream code m3u") {
                    currentStream = intent.getParcelableExtra("model")
                    if (currentStream == null) {
                        onBackPressed()
                        finish()
                        return
                    }

                    // categoryId is worked out but loadStreams receives the raw extra.
                    val categoryExtra = intent?.getStringExtra("category_id") ?: "-1"
                    categoryId = when (categoryExtra) {
                        "-3" -> (-3).toString()
                        else -> {
                            if (contentType == "playlist") {
                                currentStream?.playlistId ?: "-1"
                            } else {
                                currentStream?.categoryId
                            }
                        }
                    }

                    streamList = ArrayList()

                    // If the loader returns an empty list, the launched model alone is played.
                    streamList = DatabaseHelper2(this).loadStreams(categoryExtra, contentType, currentStream?.streamType)

                    // If no streams were returned, play the current one alone
                    if (streamList!!.isEmpty()) {
                        streamList = arrayListOf(currentStream!!)
                    }

                    // Sets the session type from the model before playStreamById looks up its
                    // index.
                    currentStream?.apply {
                        PlaybackSession.getInstance().type = streamType
                        playStreamById(streamId)
                    }
                } else {
                    // The episode, its list and the series model all come from the intent, and the
                    // session type is "movie".
                    currentStream = intent.getParcelableExtra("model")
                    currentEpisode =
                        intent.getParcelableExtra("episode_model")
                    episodeList =
                        intent.getParcelableArrayListExtra("episode_list")
                    PlaybackSession.getInstance().type = "movie"
                    // An empty list only triggers onBackPressed; execution continues to the
                    // episode check below.
                    if (episodeList.isNullOrEmpty()) {
                        onBackPressed()
                    }
                    val episode = currentEpisode
                    // Without an episode there is nothing to play, so the method returns after
                    // leaving.
                    if (episode == null) {
                        onBackPressed()
                        return
                    }
                    // The episode id as text is what indexOfStream compares in this mode.
                    playStreamById(episode.id.toString())
                }
            } else {
                currentStream = intent.getParcelableExtra("model")
                if (currentStream == null) {
                    onBackPressed()
                    finish()
                    return
                }
                // "-3" stays as is; otherwise playlists use the model's playlistId, default "-1",
                // and other types its categoryId.
                categoryId = intent?.getStringExtra("category_id") ?: "-1"
                categoryId = when (categoryId) {
                    "-3" -> (-3).toString()
                    else -> {
                        if (contentType == "playlist") {
                            currentStream?.playlistId ?: "-1"
                        } else {
                            currentStream?.categoryId
                        }
                    }
                }

                streamList = ArrayList()

                // Recent-watch types are loaded and stepped through as movies from here on.
                if (contentType == "recent_watch_series"
                    || contentType == "recent_watch_movie"
                ) {
                    contentType = "movie"
                }

                // Loads the neighbours of the launched item so previous and next have somewhere to
                // go.
                streamList = DatabaseHelper2(this).loadStreams(categoryId, contentType, currentStream?.streamType)

                // If no streams were returned, play the current one alone
                if (streamList!!.isEmpty()) {
                    streamList = arrayListOf(currentStream!!)
                }

                // The session type is set even when the model is not playable and nothing starts.
                currentStream?.apply {
                    PlaybackSession.getInstance().type = streamType
                    // Playback starts here only for models whose isPlayable() returns true.
                    if (isPlayable()) playStreamById(streamId)
                }
            }
        }
        Handler(Looper.getMainLooper())
    }

    /**
     * Sets currentIndex to the matching entry of the list for the current mode and loads it; an
     * empty list leaves the activity instead.
     */
    fun playStreamById(streamUrl: String?) {
        if (contentType == "series") {
            val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                if (!streamList.isNullOrEmpty()) {
                    currentIndex = indexOfStream(streamUrl)
                    loadCurrentStream()
                } else {
                    onBackPressed()
                }
            } else {
                if (!episodeList.isNullOrEmpty()) {
                    currentIndex = indexOfStream(streamUrl)
                    loadCurrentStream()
                } else {
                    onBackPressed()
                }
            }
        } else {
            if (!streamList.isNullOrEmpty()) {
                currentIndex = indexOfStream(streamUrl)
                loadCurrentStream()
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * Loads the entry at currentIndex: sets the title and uri, resets retries, then looks up a
     * saved position. With one found, pendingSeek is set and either the resume dialog or
     * initializePlayer follows, depending on "resumeEnable"; without one playback starts at once.
     * Exceptions, including those thrown by initializePlayer, are printed and ignored.
     */
    fun loadCurrentStream() {
        try {
            playbackEnded = false
            if (contentType == "series") {
                val loginType =
                    PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                if (loginType == "xtream code m3u") {
                    if (!streamList.isNullOrEmpty()) {
                        // currentIndex must already be inside streamList; the callers set it
                        // through indexOfStream or the wrap rules in onClick.
                        currentStream = streamList!![currentIndex]
                        if (currentStream != null) {
                            setTitle(currentStream?.name ?: "")
                            // With the m3u login type the streamId is used as the URL itself, not
                            // passed to buildStreamUrl.
                            uri = Uri.parse(currentStream?.streamId ?: "")
                            retryCount = 0
                            // Cleared first so an item with no stored position starts where the
                            // player begins.
                            pendingSeek = false
                            if (DatabaseHelper(this).isStreamSaved(
                                    currentStream?.streamId,
                                    currentStream?.streamType
                                )
                            ) {
                                // Set before initializePlayer or the dialog, so the first
                                // STATE_READY seeks to the stored position.
                                pendingSeek = true
                                playbackPosition =
                                    DatabaseHelper(this).getStreamPosition(
                                        currentStream?.streamId
                                    )
                                // For a saved but unplayable stream only the position is loaded
                                // and the controller hidden; no player starts.
                                if (currentStream!!.isPlayable()) {
                                    if (PrefsHolder.prefs?.getBoolean("resumeEnable", false) ?: false) {
                                        showResumeDialog(currentStream?.name ?: "")
                                    } else {
                                        initializePlayer()
                                    }
                                }
                                // Hidden so the resume dialog or the buffering view is not covered
                                // by the controller.
                                findViewById<PlayerView>(R.id.playerView)?.hideController()
                            } else {
                                initializePlayer()
                            }
                        }
                    }
                } else {
                    if (episodeList?.isNotEmpty() == true) {
                        // currentIndex must already be inside episodeList.
                        currentEpisode = episodeList!![currentIndex]
                        setTitle(currentEpisode!!.title ?: "")
                        // Episodes get their URL from buildSeriesUrl rather than from a streamId.
                        uri = Uri.parse(buildSeriesUrl(currentEpisode))
                        retryCount = 0
                        pendingSeek = false
                        if (DatabaseHelper(this).isEpisodeSaved(currentEpisode?.id))
                        {
                            pendingSeek = true
                            playbackPosition =
                                DatabaseHelper(this).getEpisodePosition(currentEpisode?.id)
                            if (PrefsHolder.prefs?.getBoolean("resumeEnable", false) ?: false) {
                                showResumeDialog(currentEpisode?.title ?: "")
                            } else {
                                initializePlayer()
                            }
                            findViewById<PlayerView>(R.id.playerView)?.hideController()
                        } else {
                            initializePlayer()
                        }
                    }
                }
            } else {
                if (!streamList.isNullOrEmpty()) {
                    currentStream = streamList!![currentIndex]
                    if (currentStream != null) {
                        setTitle(currentStream?.name ?: "")
                        uri = Uri.parse(buildStreamUrl(currentStream!!))
                        retryCount = 0
                        // Only this branch zeroes playbackPosition before the lookup, so an
                        // unsaved movie cannot inherit the previous item's position.
                        playbackPosition = 0L
                        pendingSeek = false
                        if (DatabaseHelper(this).isStreamSaved(
                                currentStream?.streamId,
                                currentStream?.streamType
                            )
                        ) {
                            pendingSeek = true
                            playbackPosition =
                                DatabaseHelper(this).getStreamPosition(currentStream?.streamId)
                            if (currentStream!!.isPlayable()) {
                                if (PrefsHolder.prefs?.getBoolean("resumeEnable", false) ?: false) {
                                    showResumeDialog(currentStream?.name ?: "")
                                } else {
                                    initializePlayer()
                                }
                            }
                            findViewById<PlayerView>(R.id.playerView)?.hideController()
                        } else if (currentStream!!.isPlayable()) {
                            initializePlayer()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a "file not supported" toast and leaves through onBackPressed, which hides a visible
     * controller first.
     */
    fun showUnsupportedError() {
        CustomToast.makeCustomToast(
            AppActivity.getAppContext(),
            "file not supported",
            3000,
            3
        ).show()
        onBackPressed()
    }

    /**
     * Added in initializePlayer and onResume, removed in onPause and onDestroy. Reacts to errors,
     * buffering, ready and ended states, position jumps and track changes, and ignores errors once
     * released is set.
     */
    val playerListener: PlayerEvents.Listener = object : PlayerEvents.Listener {
        override fun onPlayerError(e: PlaybackError) {
            if (!released) {
                // Only errors of type 0 have their cause chain searched for a behind-live-window
                // failure; other types go straight to the checks below.
                if (e.type == 0) {
                    var cause: Throwable? = e.sourceException
                    while (cause != null) {
                        // Playback fell behind the live window: restart from the default position
                        if (cause is BehindWindowException) {
                            trackSelector?.let { trackSelectorParameters = it.parameters }
                            player?.release()
                            player = null
                            resumeWindowIndex = -1
                            contentPosition = -9223372036854775807L
                            initializePlayer()
                            return
                        }
                        cause = cause.cause
                    }
                }
                // The error's text decides whether it is the decoder case; every other error saves
                // state and enters the retry path.
                val friendlyErrorMessage = e.toString()

                if (friendlyErrorMessage.contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                    ToastUtils.showToast(
                        "Audio track issue found. Please change the audio track to none.",
                        3000, 3
                    )
                    initializePlayer()
                } else {
                    // State is saved first so a retry can go back to the same window.
                    savePlaybackState()
                    handlePlaybackError()
                }
            }
        }

        // Shows the spinner while buffering and hides it when ready; ready also clears the retry
        // count and applies a pending seek, and the ended state either retries a live stream or
        // stores position 0 and offers the next item.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                PlayerEvents.STATE_BUFFERING -> {
                    findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                }

                PlayerEvents.STATE_READY -> {
                    retryCount = 0 // Reset retry count on successful playback
                    findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    try {
                        val currentPlayer = this@StreamPlayerActivity.player
                        // pendingSeek is cleared before seeking so later entries into the ready
                        // state do not seek again.
                        if (currentPlayer != null && pendingSeek) {
                            pendingSeek = false
                            currentPlayer.seekTo(playbackPosition)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                PlayerEvents.STATE_ENDED -> {
                    // When a live stream reaches the ended state it goes through the retry path
                    // instead of the end-of-item handling.
                    if (currentStream?.streamType == "live") {
                        savePlaybackState()
                        handlePlaybackError()
                    } else {
                        // Set before anything else so the save from next or onDestroy does not
                        // store a position for finished content.
                        playbackEnded = true
                        savePlaybackState()
                        if (!isDestroyed) {
                            // Series clear the stored position of the stream or episode, depending
                            // on login type; all other types clear the stream's position, so
                            // finished items start from 0 next time.
                            val saveToDB = (contentType == "recent_watch_series"
                                    || contentType == "series")
                            val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"

                                if (saveToDB) {
                                    if (loginType == "xtream code m3u") {
                                        currentStream?.let {
                                            DatabaseHelper(this@StreamPlayerActivity).saveStreamPosition(
                                                it.streamId,
                                                0L
                                            )
                                        }
                                    } else {
                                        currentEpisode?.let { episode ->
                                            DatabaseHelper(this@StreamPlayerActivity).saveEpisodePosition(
                                                episode.id,0L
                                            )
                                        }
                                    }
                                } else {
                                    currentStream?.let { stream ->
                                        DatabaseHelper(this@StreamPlayerActivity).saveStreamPosition(
                                            stream.streamId,
                                            0L
                                        )
                                    }
                                }
                            // Auto-play defaults to on when the preference is missing.
                            val autoPlay = PrefsHolder.prefs?.getBoolean("auto_play", true) ?: true
                            // Already inside the not-destroyed check, so with auto-play on the
                            // inner part always holds here.
                            if (autoPlay && (!isDestroyed || !isFinishing)) {
                                // No offer is made once the user has left, since leaving sets this
                                // flag.
                                if (!AppFlags.isVodLoaded) {
                                    // Takes the title of the next entry with the same wrap rules
                                    // as the next button, so the dialog names the item that
                                    // onPlayNext will load; an empty list gives "".
                                    val nextTitle = when {
                                        contentType == "series" -> {
                                            if (loginType == "xtream code m3u") {
                                                if (!streamList.isNullOrEmpty()) {
                                                    if (currentIndex == ListUtils.sizeMinusOffset(
                                                            streamList, 1
                                                        )
                                                    ) {
                                                        streamList!![0].name ?: ""
                                                    } else {
                                                        streamList!![currentIndex + 1].name ?: ""
                                                    }
                                                } else {
                                                    ""
                                                }
                                            } else {
                                                if (episodeList?.isNotEmpty() == true) {
                                                    if (currentIndex == episodeList!!.size - 1) {
                                                        episodeList!![0].title ?: ""
                                                    } else {
                                                        episodeList!![currentIndex + 1].title ?: ""
                                                    }
                                                } else {
                                                    ""
                                                }
                                            }
                                        }

                                        else -> {
                                            if (!streamList.isNullOrEmpty()) {
                                                if (currentIndex == ListUtils.sizeMinusOffset(streamList, 1)) {
                                                    streamList!![0].name ?: ""
                                                } else {
                                                    streamList!![currentIndex + 1].name ?: ""
                                                }
                                            } else {
                                                ""
                                            }
                                        }
                                    }

                                    try {
                                        // The dialog is skipped while paused; it is not queued for
                                        // later.
                                        if (resumed) {
                                            val fm = supportFragmentManager
                                            val ft: FragmentTransaction = fm.beginTransaction()
                                            // The dialog goes on the back stack so back closes it.
                                            ft.addToBackStack(null)
                                            val dialogFragment =
                                                AutoPlayDialog()
                                            val args = Bundle()
                                            args.putString(
                                                "title",
                                                nextTitle
                                            )
                                            dialogFragment.arguments = args
                                            dialogFragment.show(
                                                ft,
                                                "dialog"
                                            )
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // Saves the window and position only when the player has a pending error, so a later retry
        // can resume there.
        override fun onPositionDiscontinuity(i: Int) {
            if (player != null) {
                if (player!!.playbackError != null) {
                    savePlaybackState()
                }
            }
        }

        // Runs once per new set of track groups and shows a toast when video or audio support is
        // reported as 1.
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo: DefaultTrackSelector.MappedTrackInfo? = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // Video and audio are checked separately, so both toasts can appear together.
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
    }

    /**
     * Called by the PlayerView when playback needs preparing again; builds a player only if none
     * exists.
     */
    override fun preparePlayback() {
        initializePlayer()
    }

    /**
     * Shows the controller first because the next button's click handler only reveals a hidden
     * controller and would not advance.
     */
    override fun onPlayNext() {
        findViewById<PlayerView>(R.id.playerView)?.showController()
        nextButton?.performClick()
    }

    /**
     * Hides the controller so onBackPressed leaves instead of just hiding it, then sets the flags
     * and finishes.
     */
    override fun onCancelAutoPlay() {
        findViewById<PlayerView>(R.id.playerView)?.hideController()
        onBackPressed()
        AppFlags.isVodLoaded = true
        released = true
        finish()
    }

    /**
     * Sets the flags so no further start or retry runs, then stores the position and releases the
     * player.
     */
    override fun onDestroy() {
        AppFlags.isVodLoaded = true
        released = true
        super.onDestroy()
        // Zeroed first, but savePositionAndRelease reads the position from the player again when
        // one exists.
        playbackPosition = 0
        savePositionAndRelease()
        player?.playerImpl?.listeners?.remove(playerListener)
        // Removes any pending retry so it cannot run after destruction.
        retryHandler?.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {

    }

    companion object {
        /**
         * Five resize modes indexed by aspectRatioMode; the values equal their indexes, so a mode
         * and its index match.
         */
        val RESIZE_MODES = intArrayOf(0, 1, 2, 3, 4)

        /**
         * One manager shared by every instance; it accepts cookies only from the server that set
         * them, and onCreate installs it as the process-wide default.
         */
        var cookieManager: CookieManager? = CookieManager().apply {
            this.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}
