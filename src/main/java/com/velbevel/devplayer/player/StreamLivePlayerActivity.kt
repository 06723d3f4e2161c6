/*
 * Plays one live channel at a time in a full-screen player and lets the user move through the
 * channels of a category with buttons, D-pad keys, typed channel numbers and a channel menu.
 * onCreate reads either a category or a stream model from the intent and asks the view model for
 * the category's streams, which come back through the observer registered there. loadCurrentStream
 * takes streams[currentIndex], builds its URL, loads the programme guide and calls preparePlayer,
 * which builds a track selector, an optional DRM session manager and a media source chosen by
 * inferred content type. PlayerEventListener answers errors and state changes by restarting,
 * retrying through handleRetry up to maxRetryCount, or marking the stream ready. preparePlayer
 * does nothing while a player exists, so every channel switch calls releasePlayer first, and
 * releasePlayer also writes the channel record to the database once the stream had reached ready.
 */
package com.velbevel.devplayer.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import dash.DashChunkProvider
import dash.DashStreamSource
import dashmanifest.DashManifestReader
import crypto.DrmUnsupportedException
import crypto.FrameworkCrypto
import extractor.ExtractorsProvider
import app.factory.ViewModelFactory
import app.ui.LiveCategoryDialogFragment
import app.core.AppFlags
import app.core.AppUtils
import app.core.CustomToast
import app.core.DialogHelper
import app.core.ShortEpgFetcher
import app.core.StoragePermission
import app.core.buildStreamUrl
import app.core.StreamUrlProcessor
import app.core.ThemeHelper
import hls.ExtractorProvider
import hls.HlsStreamSource
import hls.HlsDataSourceProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.player.CategoryLoadObserver
import app.listeners.ActivityCallback
import app.listeners.LayoutUtils
import app.listeners.TaskRunnable
import app.listeners.ToastUtils
import loader.CompositeLoaderFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import offline.FilteringParser
import offline.StreamKeyInfo
import core.PlayerEvents
import core.PlaybackError
import core.PlayerFactory
import core.PlaybackStarter
import core.RenderersProvider
import core.TrackSource
import app.player.DownloadManagerHolder
import app.player.EpgLoadCallback
import app.player.ExternalEpgCoroutine
import app.player.HideAspectRatioRunnable
import app.player.LiveCategoryLoader
import app.player.PlayerDialogs
import app.player.StreamLiveClickListener
import app.player.StreamLiveRunnable
import util.Checks
import util.EqualityUtils
import util.PlaybackLogger
import playlist.FilteringPlaylistParser
import playlist.PlaylistTracker
import app.query.AppPreferences
import app.query.DatabaseHelper
import app.query.PrefsHolder
import app.query.DatabaseHelper2
import app.database.StreamDao
import io.reactivex.schedulers.Schedulers
import app.session.PlaybackSession
import smooth.SmoothChunkProvider
import smooth.SmoothStreamSource
import ssmanifest.SsManifestReader
import source.BehindWindowException
import source.ItemModel
import source.ProgressiveSource
import upstream.DataStream
import upstream.LoadErrorPolicy
import app.velbetor.VelbeTorViewModel
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Collections
import java.util.Objects
import java.util.UUID
import kotlin.math.max

class StreamLivePlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackStarter,
    PlayerControlView.VisibilityListener {
    var channelLogo: ImageView? = null
    var velbeTorViewModel: VelbeTorViewModel? = null
    var playButton: ImageButton? = null
    var pauseButton: ImageButton? = null
    var epgTextView: TextView? = null
    var dateTimeView: TextView? = null
    var channelNameView: TextView? = null
    var channelTimeView: TextView? = null
    var nextChannelName: TextView? = null
    var nextChannelTime: TextView? = null
    var timeLine: ProgressBar? = null
    /**
     * Holds the one live FrameworkMediaDrm, so that createDrmSessionManager and releasePlayer can
     * release the previous instance before it is replaced or dropped.
     */
    var frameworkMediaDrm: FrameworkMediaDrm? = null
    /**
     * Set by preparePlayer to the source it built and cleared by releasePlayer.
     */
    var mediaSource: ItemModel? = null
    var trackSelector: DefaultTrackSelector? = null
    /**
     * Built once in onCreate and applied to each new DefaultTrackSelector in preparePlayer.
     */
    var trackParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Last track groups seen by onTracksChanged; preparePlayer resets it to null so the first
     * track change of a new player always runs the unsupported-track check.
     */
    var trackGroups: TrackGroupArray? = null
    /**
     * Together with resumePosition this is unset in onCreate, filled by updateResumePosition after
     * an error or end, and used by preparePlayer to seek before prepare whenever it is not
     * C.INDEX_UNSET.
     */
    var resumeWindow = 0
    var resumePosition: Long = 0
    /**
     * Built by buildStreamUrl in loadCurrentStream; preparePlayer parses it as the only URI, and
     * onStart rebuilds a player only when it is non-null.
     */
    var streamUrl: String? = null
    var nowHandler: Handler? = null
    var seekHandler: Handler? = null
    /**
     * Reset to 0 by loadCurrentStream and on every STATE_READY; handleRetry gives up once it
     * reaches maxRetryCount.
     */
    @JvmField var retryCount = 0
    var dataSourceFactory: DataStream.Factory? = null
    var player: TrackSource? = null
    @JvmField var currentStream: StreamDataModel? = null
    var retryHandler: Handler? = null
    @JvmField var streamFragment: LiveCategoryDialogFragment? = null
    @JvmField var categoryItems: ArrayList<CategoryModel>? = null
    @JvmField var category: CategoryModel? = null
    var isTvMode = false
    /**
     * Set when leaving the screen; while true, error handling and handleRetry schedule no further
     * retries.
     */
    @JvmField var isExiting = false
    var dismissFlag = false
    /**
     * Cumulative seek in milliseconds built by seekBy in steps of 10000, positive for forward and
     * negative for back.
     */
    @JvmField var seekOffset = 0
    var pendingRunnable: Runnable? = null
    var nextButton: ImageButton? = null
    var infoHandler: Handler? = null
    var epgLayout: LinearLayout? = null
    /**
     * Index into streams of the channel being played; next and previous wrap it around both ends.
     */
    var currentIndex = 0
    var prevButton: ImageButton? = null
    var previousIndex = 0
    var ffwdButton: ImageButton? = null
    var rewButton: ImageButton? = null
    /**
     * Index into resizeModes, restored from and saved to the "aspectratio" preference.
     */
    var aspectIndex = 0
    var channelMenuButton: ImageButton? = null
    var titleView: TextView? = null
    var actionName: String? = null
    var recordingView: TextView? = null
    /**
     * True once the current player has reached STATE_READY; releasePlayer writes the channel
     * record only while it is true.
     */
    var readyFlag = false
    /**
     * Backing map for findCachedViewById, keyed by view id.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    @JvmField var streams: ArrayList<StreamDataModel> = ArrayList()
    /**
     * handleRetry stops retrying and shows the error panel once retryCount reaches this value of
     * 5.
     */
    @JvmField val maxRetryCount = 5
    /**
     * The "movie" default is always replaced in onCreate by the intent's "type" extra or "live".
     */
    var typeName = "movie"
    /**
     * The guide dialog opened from the exo_epg button is shown only when this list is non-empty.
     */
    var epgList: ArrayList<EpgListing> = ArrayList()
    var isLoading = false
    @JvmField var selectedPosition = 0
    @JvmField var isOverlayVisible = false
    @JvmField var isCategoryChanging = false

    /** Reloads the streams of the selected category; the streams observer takes them from there. */
    fun refreshChannelList(isSearch: Boolean, reset: Boolean) {
        velbeTorViewModel?.loadStreamData("live", category?.categoryId, "live")
    }

    /**
     * Digits typed on the remote are appended here by onKeyUp; findAndPlayChannel compares it with
     * each stream's num as text.
     */
    @JvmField var zapBuffer = StringBuilder()
    var zapHandler = Handler(Looper.getMainLooper())
    @JvmField var noChannelText: String = ""
    var channelLockedText: String = ""
    /**
     * True after every releasePlayer; the first STATE_READY of the next player clears it and seeks
     * to 0.
     */
    var seekPending = true
    /**
     * Starts at resizeModes[0]; onClick moves it together with aspectIndex.
     */
    var resizeMode = resizeModes[0]

    /**
     * Checks viewCache first and falls back to findViewById on a miss. Only non-null results are
     * stored, so an id missing from the layout is looked up again on each call instead of being
     * cached as absent.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    /**
     * Runs when the player controller appears or hides. When it appears, the guide and the clock
     * are refreshed and focus moves to whichever of the pause and play buttons is visible, so the
     * next D-pad centre acts on that button.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            loadEpg()
            // Outside TV mode the controller is hidden again as soon as it appears.
            if (!this.isTvMode) {
                (findCachedViewById(R.id.playerView) as? PlayerView)?.hideController()
            }
            findCachedViewById(R.id.p2pLayout)?.visibility = View.GONE
            dateTimeView?.text = AppUtils.currentTime()
            val pauseButton = this.pauseButton
            if (pauseButton != null && pauseButton.visibility == View.VISIBLE) {
                this.pauseButton?.isFocusable = true
                this.pauseButton?.requestFocus()
                this.pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            findCachedViewById(R.id.p2pLayout)?.visibility = View.GONE
            try {
                // When the controller hides, the immersive sticky flags are applied again so the
                // status and navigation bars stay hidden; any exception is only printed.
                if (findCachedViewById(R.id.playerView) as? PlayerView != null) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Wraps the license URL in an HttpMediaDrmCallback and returns a session manager on a fresh
     * FrameworkMediaDrm. It is declared to throw DrmUnsupportedException, which preparePlayer
     * catches to pick its error message.
     */
    @Throws(DrmUnsupportedException::class)
    fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkCrypto> {
        val httpDataSourceFactory = DownloadManagerHolder.getInstance(this).createHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        if (keyRequestPropertiesArray != null) {
            var i = 0
            // The properties array holds flat name/value pairs, and stepping by 2 while i < size -
            // 1 drops an unpaired last entry; ["A","1","B"] sets only A=1.
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        // Releases any earlier MediaDrm before creating a new one, so at most one instance is held
        // in frameworkMediaDrm.
        val oldMediaDrm = frameworkMediaDrm
        if (oldMediaDrm != null) {
            oldMediaDrm.release()
            frameworkMediaDrm = null
        }
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        frameworkMediaDrm = mediaDrm
        return DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession)
    }

    /**
     * Chooses how the programme guide is loaded from the "external_epg" preference, which defaults
     * to true. When it is off, the short guide is fetched from the saved server URL for the
     * current stream, and the result arrives through EpgLoadCallback.
     */
    fun loadEpg() {
        val externalEpg = PrefsHolder.prefs?.getBoolean("external_epg", true) ?: true
        var streamId: String? = null
        if (externalEpg) {
            // With the external guide enabled, only ExternalEpgCoroutine is launched on the main
            // dispatcher and the short-guide request is skipped.
            CoroutineScope(Dispatchers.Main).launch { ExternalEpgCoroutine() }
        } else {
            val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                ?: "xtream code api"
            var url = ""
            // For the "xtream code m3u" login type both the saved URL and the stream id pass
            // through StreamUrlProcessor extraction; every other login type uses them as stored.
            if (loginType == "xtream code m3u") {
                url = AppPreferences.prefs?.getString("url", "") ?: ""
                url = StreamUrlProcessor.extractBaseUrl(url)
            } else {
                url = AppPreferences.prefs?.getString("url", "") ?: ""
            }
            val currentLoginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                ?: "xtream code api"
            if (currentLoginType == "xtream code m3u") {
                streamId = currentStream?.streamId
                streamId = StreamUrlProcessor.extractStreamId(streamId)
            } else {
                streamId = currentStream?.streamId
            }
            // No request is made when either the URL or the stream id is empty or null.
            if (url.isNotEmpty() && !streamId.isNullOrEmpty()) {
                ShortEpgFetcher.loadShortEpg(url, streamId, false, EpgLoadCallback(this))
            }
        }
    }

    /**
     * Keys from the download tracker for this URI; preparePlayer passes them to the manifest and
     * playlist parsers as a filter.
     */
    fun getOfflineStreamKeys(uri: Uri?): List<StreamKeyInfo> {
        return DownloadManagerHolder.getInstance(this).getDownloadTracker().getActions(uri)
    }

    /**
     * Handles a typed channel number. It reloads the selected channel's category from the database
     * and replaces streams only when that load returns something.
     */
    fun findAndPlayChannel(selectedChannel: StreamDataModel) {
        val allStreams = DatabaseHelper2(this).loadStreams(selectedChannel.categoryId, "live", "live")

        if (allStreams.isNotEmpty()) {
            streams.clear()
            streams.addAll(allStreams)

            // Compares text, so zapBuffer "12" matches a stream with num 12 but "012" does not;
            // with no match nothing is played, although streams has already been replaced.
            val index = streams.indexOfFirst { it.num.toString() == zapBuffer.toString() }
            if (index >= 0) {
                releasePlayer()
                selectChannelByUrl(streams[index].streamId)
            }
        }
    }

    /**
     * Acts as a toggle: a channel menu that is showing is dismissed; otherwise StreamLiveRunnable
     * with code 0 is posted to the UI thread, unless the activity is finishing or
     * AppFlags.isVodLoaded is set.
     */
    fun showChannelMenu() {
        val fragment = streamFragment
        if (fragment != null && fragment.isAdded && !fragment.isHidden) {
            fragment.dismiss()
            return
        }
        if (!isFinishing && !AppFlags.isVodLoaded) {
            runOnUiThread(StreamLiveRunnable(this, 0))
        }
    }

    /**
     * TV mode removes the player padding and hides the category and guide panels; otherwise it
     * hides the controller, pads the player by 10, 20, 30 and 10, and shows both panels. onCreate
     * sets isTvMode to true in both of its branches before calling this.
     */
    fun applyLayoutMode() {
        if (isTvMode) {
            this.findCachedViewById(R.id.llPlayerLayout)?.setPadding(0, 0, 0, 0)
            this.findCachedViewById(R.id.ll_showCategory)?.visibility = View.GONE
            this.findCachedViewById(R.id.rlEPGLayout)?.visibility = View.GONE
        } else {
            (findCachedViewById(R.id.playerView) as? PlayerView)?.hideController()
            this.findCachedViewById(R.id.llPlayerLayout)?.setPadding(10, 20, 30, 10)
            this.findCachedViewById(R.id.ll_showCategory)?.visibility = View.VISIBLE
            this.findCachedViewById(R.id.rlEPGLayout)?.visibility = View.VISIBLE
        }
    }

    fun preparePlayer() {
        // Does nothing while a player exists or after AppFlags.isVodLoaded is set, so a channel
        // switch must call releasePlayer first.
        if (player == null && !AppFlags.isVodLoaded) {
            val intent: Intent = getIntent()
            val uris: Array<Uri?> = arrayOf(intent.data)
            // Element 0 is replaced with the parsed streamUrl, so the intent's own data URI is
            // never played.
            uris[0] = Uri.parse(this.streamUrl)
            // Stops with a toast when the URI uses cleartext traffic that the platform does not
            // permit.
            if (!EqualityUtils.checkCleartextTrafficPermitted(*uris.copyOf(1))) {
                ToastUtils.showToast(getString(R.string.error_cleartext_not_permitted), 3000, 3)
                return
            }
            // A true result means a storage permission request is pending, so no player is built
            // on this call.
            if (EqualityUtils.maybeRequestReadExternalStoragePermission(this, *uris.copyOf(1))) {
                return
            }
            var drmSessionManager: DefaultDrmSessionManager<FrameworkCrypto>? = null
            // DRM is set up only when the intent carries a scheme name or a scheme UUID; the name
            // is read first and the UUID extra is the fallback.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl: String? = intent.getStringExtra("drm_license_url")
                val drmKeyRequestProperties: Array<String>? =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession: Boolean = intent.getBooleanExtra("drm_multi_session", false)
                // The message shown on failure starts as unsupported scheme, becomes not supported
                // below API 18, and becomes unknown when the exception's reason is anything other
                // than 1.
                var errorStringId = R.string.error_drm_unsupported_scheme
                if (EqualityUtils.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeUuid = EqualityUtils.getDrmUuid(
                            intent.getStringExtra(
                                if (!intent.hasExtra("drm_scheme")) "drm_scheme_uuid" else "drm_scheme"
                            )
                        )
                        if (drmSchemeUuid != null) {
                            drmSessionManager = createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                drmKeyRequestProperties,
                                multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: DrmUnsupportedException) {
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                // When DRM was requested but no manager could be built, the error is shown and the
                // activity finishes without playing.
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
            val abrAlgorithm: String? = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: TrackSelection.Factory
            // A missing or "default" algorithm uses adaptive selection, "random" uses random
            // selection, and any other value shows an error and finishes the activity.
            if (abrAlgorithm != null && "default" != abrAlgorithm) {
                if ("random" != abrAlgorithm) {
                    val errorString: String = getString(R.string.error_unrecognized_abr_algorithm)
                    CustomToast.makeCustomToast(
                        AppActivity.getAppContext(), errorString,
                        3000,
                        3
                    ).show()
                    finish()
                    return
                }
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            }
            val renderersFactory = RenderersProvider(this, 2)
            val selector = DefaultTrackSelector(trackSelectionFactory)
            this.trackSelector = selector
            selector.setParameters(trackParameters)
            // Cleared so that onTracksChanged treats the first track list of this player as new.
            this.trackGroups = null
            val newPlayer = PlayerFactory.createPlayer(this, renderersFactory, trackSelector, drmSessionManager)
            this.player = newPlayer
            val eventListener = PlayerEventListener()
            // The event listener is added straight to the player's listener list after the thread
            // check, so it receives onPlayerError and state changes for this player only.
            newPlayer.verifyApplicationThread()
            newPlayer.playerImpl.listeners.add(eventListener)
            player?.setPlayWhenReady(true)
            val currentPlayer = player
            if (currentPlayer != null) {
                // PlaybackLogger receives the track selector and is added to the player's
                // analytics listeners.
                val eventLogger = PlaybackLogger(trackSelector)
                currentPlayer.verifyApplicationThread()
                currentPlayer.analyticsCollector.listeners.add(eventLogger)
            }
            (findCachedViewById(R.id.playerView) as? PlayerView)?.setPlayer(player)
            (findCachedViewById(R.id.playerView) as? PlayerView)?.setPlaybackPreparer(this)

            // One source is built for the single URI, and the branch is chosen by the type that
            // inferContentType returns: 0 builds a DASH source, 1 a SmoothStreaming source, 2 an
            // HLS source and 3 a progressive source, while any other value throws
            // IllegalStateException.
            val mediaSources = arrayOfNulls<ItemModel>(1)
            for (i in 0 until 1) {
                val uri = uris[i]
                val type = EqualityUtils.inferContentType(uri, "")
                val source: ItemModel
                when (type) {
                    0 -> {
                        // DASH and SmoothStreaming wrap their manifest reader in FilteringParser
                        // with the offline stream keys of this URI, so both branches share the
                        // cache-backed dataSourceFactory and differ only in reader and chunk
                        // provider.
                        val chunkSourceFactory = DashChunkProvider.Factory(dataSourceFactory)
                        val loadErrorPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val manifestParser = DashManifestReader()
                        val keys = getOfflineStreamKeys(uri)
                        val filteredParser = FilteringParser(manifestParser, keys)
                        Checks.checkState(true)
                        Objects.requireNonNull(uri)
                        source = DashStreamSource(
                            null, uri, dataSourceFactory, filteredParser, chunkSourceFactory,
                            loaderFactory, loadErrorPolicy, 30000L, false, null, null
                        )
                    }
                    1 -> {
                        val chunkSourceFactory = SmoothChunkProvider.Factory(dataSourceFactory)
                        val loadErrorPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val manifestParser = SsManifestReader()
                        val keys = getOfflineStreamKeys(uri)
                        val filteredParser = FilteringParser(manifestParser, keys)
                        Checks.checkState(true)
                        Objects.requireNonNull(uri)
                        source = SmoothStreamSource(
                            null, uri, dataSourceFactory, filteredParser, chunkSourceFactory,
                            loaderFactory, loadErrorPolicy, 30000L, null, null
                        )
                    }
                    2 -> {
                        // HLS builds its own PlaylistTracker from the wrapped data source, a fresh
                        // load error policy and a playlist parser filtered by the offline keys.
                        val hlsDataSourceFactory = HlsDataSourceProvider(dataSourceFactory)
                        Collections.emptyList<Any>()
                        val trackerFactory: PlaylistTracker.Factory = PlaylistTracker.FACTORY
                        val extractorFactory = ExtractorProvider.DEFAULT
                        val loadErrorPolicy = LoadErrorPolicy()
                        val loaderFactory = CompositeLoaderFactory(1)
                        val keys = getOfflineStreamKeys(uri)
                        val parserFactory = FilteringPlaylistParser(keys)
                        Checks.checkState(true)
                        Objects.requireNonNull(trackerFactory)
                        val playlistTracker = PlaylistTracker(hlsDataSourceFactory, loadErrorPolicy, parserFactory)
                        source = HlsStreamSource(
                            uri, hlsDataSourceFactory, extractorFactory, loaderFactory,
                            loadErrorPolicy, playlistTracker, false, null, null
                        )
                    }
                    3 -> {
                        val loadErrorPolicy = LoadErrorPolicy()
                        val extractorsFactory = ExtractorsProvider()
                        source = ProgressiveSource(
                            uri, dataSourceFactory, extractorsFactory, loadErrorPolicy,
                            null, 1048576, null, null
                        )
                    }
                    else -> throw IllegalStateException("Unsupported type: $type")
                }
                mediaSources[i] = source
            }
            this.mediaSource = mediaSources[0]
            val startWindow = resumeWindow
            // Example: after an error saved window 0 at 42000 ms, the player seeks to (0, 42000)
            // and prepare gets resetPosition false so that position is kept; with an unset window
            // it prepares from the default position.
            val haveResumePosition: Boolean = startWindow != C.INDEX_UNSET
            if (haveResumePosition) {
                player?.seekToWindow(startWindow, resumePosition)
            }
            player?.prepare(mediaSource, !haveResumePosition, false)
        }
    }

    /**
     * Showing only makes the guide views visible. Hiding also blanks the now and next titles,
     * resets the progressBar view to 0 and hides epgTextView, which the show branch leaves alone.
     */
    fun toggleEpgViews(show: Boolean) {
        if (show) {
            (findCachedViewById(R.id.tvNoTvGuide) as? TextView)?.visibility = View.VISIBLE
            channelTimeView?.visibility = View.VISIBLE
            channelNameView?.visibility = View.VISIBLE
            nextChannelTime?.visibility = View.VISIBLE
            nextChannelName?.visibility = View.VISIBLE
            epgLayout?.visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.tvNoTvGuide) as? TextView)?.visibility = View.GONE
            epgTextView?.visibility = View.GONE
            (findCachedViewById(R.id.progressBar) as? ProgressBar)?.progress = 0
            channelNameView?.text = ""
            nextChannelName?.text = ""
            epgLayout?.visibility = View.GONE
            channelTimeView?.visibility = View.GONE
            channelNameView?.visibility = View.GONE
            nextChannelTime?.visibility = View.GONE
            nextChannelName?.visibility = View.GONE
        }
    }

    /**
     * When the controller is visible, the press only hides it. Otherwise the pause button is
     * clicked, and in TV mode the controller is shown and focused first; exceptions are only
     * printed.
     */
    fun togglePlayPause() {
        try {
            if (player != null) {
                val exoPlayerView = findCachedViewById(R.id.playerView) as? PlayerView
                if (exoPlayerView != null && exoPlayerView.isControllerVisible()) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.hideController()
                    return
                }
                if (isTvMode) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                    pauseButton?.requestFocus()
                }
                pauseButton?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like togglePlayPause but focuses and clicks the play button.
     */
    fun togglePlay() {
        try {
            if (player != null) {
                val exoPlayerView = findCachedViewById(R.id.playerView) as? PlayerView
                if (exoPlayerView != null && exoPlayerView.isControllerVisible()) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.hideController()
                    return
                }
                if (isTvMode) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                    playButton?.requestFocus()
                }
                playButton?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads streams[currentIndex] as the current channel; an out-of-range index throws inside the
     * try and is only printed.
     */
    fun loadCurrentStream() {
        try {
            if (streams.isNotEmpty()) {
                currentStream = streams[currentIndex]

                // The title is the channel number, a dash and the name, for example "7-News"; a
                // null name leaves "7-".
                val p = StringBuilder()
                p.append(currentStream!!.num)
                p.append('-')
                p.append(currentStream!!.name ?: "")
                titleView?.text = p.toString()

                loadLogo(currentStream?.streamIcon)
                streamUrl = buildStreamUrl(currentStream)
                loadEpg()

                // Each newly chosen channel starts with a clean retry count.
                retryCount = 0
                // Non-playable streams still get their title, logo and guide, but no player is
                // built.
                if (currentStream!!.isPlayable()) {
                    preparePlayer()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the argument with each stream's streamId and plays the first match; with no match
     * it plays index 0, and with an empty list it behaves like the back key.
     */
    fun selectChannelByUrl(url: String?) {
        this.releasePlayer()
        if (this.streams.isNotEmpty()) {
            var index = 0
            for (i in 0 until streams.size) {
                val streamId = streams[i].streamId ?: ""
                if (streamId == url) {
                    index = i
                    break
                }
            }
            this.currentIndex = index
            this.loadCurrentStream()
            return
        }
        this.onBackPressed()
    }

    /**
     * Tears down the player and the DRM instance and records the channel when the stream had
     * played. seekPending is set so that the next player's first ready state seeks to 0.
     */
    fun releasePlayer() {
        val currentPlayer = player
        if (currentPlayer != null) {
            seekPending = true
            currentPlayer.seekTo(0L)
            currentPlayer.release()
            player = null
            mediaSource = null
            trackSelector = null
            // Only a channel that reached ready is written: a new record is saved, and an existing
            // one is deleted and saved again. AppFlags.isLiveLoaded is also set here.
            if (readyFlag) {
                AppFlags.isLiveLoaded = true
                val stream = currentStream
                if (!DatabaseHelper(this).isStreamSaved(stream?.streamId, stream?.streamType ?: "live")) {
                    currentStream?.let { DatabaseHelper(this).saveStreamRecord(it, "live") }
                } else {
                    currentStream?.let {
                        DatabaseHelper(this).delete(it.streamId, "live")
                        DatabaseHelper(this).saveStreamRecord(it, "live")
                    }
                }
            }
        }
        // The MediaDrm is released even when no player exists, since createDrmSessionManager may
        // have made one before player creation stopped.
        val mediaDrm = frameworkMediaDrm
        if (mediaDrm != null) {
            mediaDrm.release()
            frameworkMediaDrm = null
        }
    }

    /**
     * Loads the channel logo with Glide, using the app logo as placeholder and on error; a null or
     * empty URL sets the app logo directly.
     */
    fun loadLogo(logoUrl: String?) {
        if (!logoUrl.isNullOrEmpty() && this.channelLogo != null) {
            channelLogo?.let {
                Glide.with(this)
                    .load(logoUrl)
                    .placeholder(R.drawable.ic_app_logo)
                    .error(R.drawable.ic_app_logo)
                    .into(it)
            }
        } else {
            channelLogo?.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_app_logo
                )
            )
        }
    }

    /**
     * Fills the next-programme row as "Next: title" and its time range; a null listing leaves the
     * row unchanged, and an empty title shows the no_program_found text.
     */
    fun updateNextEpg(nextEpg: EpgListing?) {
        try {
            if (nextEpg != null) {
                val title = nextEpg.title
                if (!title.isNullOrEmpty()) {
                    nextChannelName?.visibility = View.VISIBLE
                    val nextText =
                        "${getString(R.string.next)}: ${AppUtils.formatTitle(title)}"
                    this.nextChannelName?.text = nextText
                } else {
                    nextChannelName?.text = ""
                    this.nextChannelName?.text = getString(R.string.no_program_found)
                }

                val startTime = nextEpg.start
                val endTime = nextEpg.end
                // Both start and end must be present to show a range; otherwise the time text is
                // cleared.
                if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                    val start = AppUtils.parseEpgTime(startTime)
                    val end = AppUtils.parseEpgTime(endTime)
                    val timeText = "${AppUtils.formatTime(start)}-${AppUtils.formatTime(end)}"
                    this.nextChannelTime?.text = timeText
                } else {
                    this.nextChannelTime?.text = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the now-playing row. An empty title hides the name view, unlike updateNextEpg, which
     * shows a placeholder instead.
     */
    fun updateNowEpg(epg: EpgListing) {
        try {
            val title = epg.title
            if (!title.isNullOrEmpty()) {
                this.channelNameView?.visibility = View.VISIBLE
                val nowText =
                    "${getString(R.string.now)}: ${AppUtils.formatTitle(title)}"
                this.channelNameView?.text = nowText
            } else {
                channelNameView?.text = ""
                this.channelNameView?.visibility = View.GONE
            }

            val startTime = epg.start
            val endTime = epg.end
            if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                val start = AppUtils.parseEpgTime(startTime)
                val end = AppUtils.parseEpgTime(endTime)
                // The percentage from getProgressPercent is inverted before display unless it is
                // 0; 30 becomes a bar value of 70, while 0 stays 0.
                var progress = AppUtils.getProgressPercent(start, end)
                if (progress != 0) progress = 100 - progress
                this.timeLine?.setProgress(progress)
                val timeText = "${AppUtils.formatTime(start)}-${AppUtils.formatTime(end)}"
                this.channelTimeView?.text = timeText
            } else {
                channelTimeView?.text = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds or subtracts 10 seconds per press and shows the running total. Example: three forward
     * presses give seekOffset 30000 and "+30s"; one back press from 0 gives -10000 and "-10s".
     */
    fun seekBy(forward: Boolean) {
        try {
            val currentPlayer = player
            if (currentPlayer != null) {
                // Pending posts are removed first, so rapid presses leave only one TaskRunnable,
                // which runs 1000 ms after the last press.
                seekHandler?.removeCallbacksAndMessages(null)
                seekOffset =
                    if (forward) seekOffset + 10000 else seekOffset - 10000
                val seekText = if (seekOffset > 0) {
                    "+${seekOffset / 1000}s"
                } else {
                    "${seekOffset / 1000}s"
                }
                (findCachedViewById(R.id.tv_seek_overlay) as? TextView)?.text = seekText
                (findCachedViewById(R.id.ll_seek_overlay) as? LinearLayout)?.visibility = View.VISIBLE
                seekHandler?.postDelayed(TaskRunnable(currentPlayer, this), 1000L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the controller and clicks exo_pause while playWhenReady is true, otherwise exo_play;
     * in TV mode the button gets focus first. The cast throws if playerView is missing, and that
     * exception is only printed.
     */
    fun handleCenterKey() {
        try {
            (findCachedViewById(R.id.playerView) as PlayerView).showController()
            val player = this.player
            if (player != null && player.playWhenReady) {
                if (this.isTvMode) findViewById<ImageButton?>(R.id.exo_pause)?.requestFocus()
                findViewById<ImageButton?>(R.id.exo_pause)?.performClick()
                return
            }
            if (this.isTvMode) findViewById<ImageButton?>(R.id.exo_play)?.requestFocus()
            findViewById<ImageButton?>(R.id.exo_play)?.performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LiveCategoryLoader runs on the io scheduler and its result reaches CategoryLoadObserver on
     * the main thread, together with the two flags.
     */
    fun loadCategory(isLiveChannel: Boolean, isFirst: Boolean) {
        Observable.fromCallable(LiveCategoryLoader(isLiveChannel, this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CategoryLoadObserver(this, isLiveChannel, isFirst))
    }

    /**
     * The first back press while the controller is visible only hides it. The exit path sets
     * AppFlags.isVodLoaded, which blocks later preparePlayer and channel-menu calls, sets
     * isExiting to stop retries, and releases the player before finishing with a fade.
     */
    override fun onBackPressed() {
        val exoPlayerView = findCachedViewById(R.id.playerView) as? PlayerView
        if (exoPlayerView != null && exoPlayerView.isControllerVisible()) {
            (findCachedViewById(R.id.playerView) as? PlayerView)?.hideController()
        } else {
            AppFlags.isVodLoaded = true
            isExiting = true
            releasePlayer()
            super.onBackPressed()
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
        }
    }

    /**
     * Most controller buttons act only while the controller is visible; when it is hidden, the tap
     * just shows it. The channel menu button acts either way.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_aspect_ratio -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    // Cycles through the five resize modes and wraps; aspectIndex 4 becomes (4 +
                    // 1) % 5 = 0, which is FIT.
                    aspectIndex = (aspectIndex + 1) % resizeModes.size
                    resizeMode = resizeModes[aspectIndex]
                    if (findCachedViewById(R.id.playerView) as? PlayerView != null) {
                        val layout = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
                        val aspectText = findViewById<View>(R.id.app_aspect_ratio_text) as TextView
                        (findCachedViewById(R.id.playerView) as PlayerView).setResizeMode(resizeMode)
                        when (aspectIndex) {
                            0 -> aspectText.text = getString(R.string.exo_fit)
                            1 -> aspectText.text = getString(R.string.exo_fixed_width)
                            2 -> aspectText.text = getString(R.string.exo_fixed_height)
                            3 -> aspectText.text = getString(R.string.exo_fill)
                            4 -> aspectText.text = getString(R.string.exo_zoom)
                        }
                        PrefsHolder.editor?.putInt("aspectratio", aspectIndex)
                        PrefsHolder.editor?.apply()
                        layout.visibility = View.VISIBLE
                        // infoHandler is created on first use. Clearing its callbacks makes each
                        // tap restart the 3000 ms timer that hides the aspect label.
                        val handler = infoHandler ?: Handler(Looper.getMainLooper()).also { infoHandler = it }
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(HideAspectRatioRunnable(layout, 1), 3000L)
                    }
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.btn_channel_menu -> showChannelMenu()
            R.id.btn_player_tracker -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    PlayerDialogs.showPlayerSettingsDialog(this, trackSelector, player)
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.exo_epg -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    if (epgList.isNotEmpty()) {
                        DialogHelper.showEpgDialog(this, epgList)
                    }
                } else {
                    (findCachedViewById(R.id.playerView) as PlayerView).showController()
                }
            }
            R.id.exo_ffwdd -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    seekBy(true)
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.exo_nextt -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    // Clearing readyFlag before releasePlayer means the channel being left is not
                    // written to the database on this path.
                    readyFlag = false
                    releasePlayer()
                    if (streams.isNotEmpty()) {
                        // Wraps from the last channel to the first; with 5 streams, index 4
                        // becomes 0.
                        currentIndex = if (currentIndex != streams.size - 1) currentIndex + 1 else 0
                    }
                    loadCurrentStream()
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.exo_prevv -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    readyFlag = false
                    releasePlayer()
                    if (streams.isNotEmpty()) {
                        // Wraps from the first channel to the last; with 5 streams, index 0
                        // becomes 4.
                        if (currentIndex == 0) {
                            currentIndex = streams.size - 1
                        } else {
                            currentIndex -= 1
                        }
                    }
                    loadCurrentStream()
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.exo_recording -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    // Recording needs storage permission, is refused while the
                    // "recording_current_status" preference is "processing", and otherwise opens
                    // the recording dialog for the current stream.
                    if (StoragePermission.checkStoragePermission(this)) {
                        val status: String =
                            PrefsHolder.prefs?.getString("recording_current_status", "") ?: ""
                        if (status == "processing") {
                            ToastUtils.showToast(getString(R.string.recording_running), 3000, 3)
                        } else {
                            val stream = currentStream
                            if (stream != null) {
                                DialogHelper.showRecordingDialog(this, stream)
                            }
                        }
                    }
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            R.id.exo_reww -> {
                if ((findCachedViewById(R.id.playerView) as PlayerView).isControllerVisible()) {
                    seekBy(false)
                } else {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            else -> {}
        }
    }

    override fun onCreate(bundle: Bundle?) {
        PlaybackSession.getInstance().type = "live"
        ThemeHelper.applyTheme(this)
        // Passes null, so no saved instance state is handed to the superclass.
        super.onCreate(null)
        this.setContentView(R.layout.live_new_layout_activity)
        val factory: ViewModelProvider.Factory = ViewModelFactory(StreamDao())
        velbeTorViewModel = ViewModelProvider(viewModelStore, factory).get(VelbeTorViewModel::class.java)

        AppFlags.isVodLoaded = false
        DatabaseHelper2(this)

        // This cache-backed factory feeds every source branch in preparePlayer.
        this.dataSourceFactory = DownloadManagerHolder.getInstance(this).createCacheDataSourceFactory()
        // Installs the shared companion CookieManager as the process-wide default only when it is
        // not already installed.
        val defaultHandler: CookieHandler? = CookieHandler.getDefault()
        val manager = cookieManager
        if (defaultHandler !== manager) {
            CookieHandler.setDefault(manager)
        }
        // The stored index defaults to 3; the stored values 0, 1, 2 and 4 are passed through, and
        // any other value maps to 3. These values follow the order of resizeModes, where index 3
        // is FILL.
        aspectIndex = PrefsHolder.prefs?.getInt("aspectratio", 3) ?: 3
        (findCachedViewById(R.id.playerView) as? PlayerView)?.setResizeMode(
            when (aspectIndex) {
                0 -> 0
                1 -> 1
                2 -> 2
                4 -> 4
                else -> 3
            }
        )
        (findCachedViewById(R.id.playerView) as? PlayerView)?.setControllerVisibilityListener(this)
        (findCachedViewById(R.id.playerView) as? PlayerView)?.requestFocus()

        // The overrides map for each renderer index is copied into a fresh HashMap and
        // rendererDisabledFlags is cloned. This way trackParameters holds its own containers
        // instead of sharing them with Parameters.DEFAULT.
        val defaultParameters: DefaultTrackSelector.Parameters =
            DefaultTrackSelector.Parameters.DEFAULT
        val sparseArray = SparseArray<Map<TrackGroupArray, DefaultTrackSelector.SelectionOverride>>()
        val size: Int = defaultParameters.selectionOverrides.size()
        for (i: Int in 0 until size) {
            sparseArray.put(
                defaultParameters.selectionOverrides.keyAt(i),
                HashMap(defaultParameters.selectionOverrides.valueAt(i))
            )
        }
        this.trackParameters = DefaultTrackSelector.Parameters(
            sparseArray,
            defaultParameters.rendererDisabledFlags.clone(),
            defaultParameters.preferredAudioLanguage,
            defaultParameters.preferredTextLanguage,
            defaultParameters.selectUndeterminedTextLanguage,
            defaultParameters.disabledTextTrackSelectionFlags,
            defaultParameters.forceLowestBitrate,
            defaultParameters.forceHighestSupportedBitrate,
            defaultParameters.allowMixedMimeTypeAdaptiveness,
            defaultParameters.allowNonSeamlessAdaptiveness,
            defaultParameters.maxVideoWidth,
            defaultParameters.maxVideoHeight,
            defaultParameters.maxVideoFrameRate,
            defaultParameters.maxVideoBitrate,
            defaultParameters.exceedVideoConstraintsIfNecessary,
            defaultParameters.exceedRendererCapabilitiesIfNecessary,
            defaultParameters.viewportWidth,
            defaultParameters.viewportHeight,
            defaultParameters.viewportOrientationMayChange,
            defaultParameters.tunnelingAudioSessionId
        )

        // Starting unset makes the first prepare play from the default position instead of
        // seeking.
        this.resumeWindow = C.INDEX_UNSET
        this.resumePosition = C.TIME_UNSET

        this.epgTextView = findViewById(R.id.exo_epg)
        this.dateTimeView = findViewById(R.id.tvDateTime)
        epgTextView?.setOnClickListener(this)
        this.epgLayout = findViewById(R.id.epgLayout)
        this.pauseButton = findViewById(R.id.exo_pause)
        this.playButton = findViewById(R.id.exo_play)
        this.prevButton = findViewById(R.id.exo_prevv)
        this.rewButton = findViewById(R.id.exo_reww)
        this.ffwdButton = findViewById(R.id.exo_ffwdd)
        this.nextButton = findViewById(R.id.exo_nextt)
        this.titleView = findViewById(R.id.exo_title)
        this.recordingView = findViewById(R.id.exo_recording)
        this.channelLogo = findViewById(R.id.exo_channel_logo)
        this.channelNameView = findViewById(R.id.exo_channel_name)
        this.channelTimeView = findViewById(R.id.exo_channel_time)
        this.channelMenuButton = findViewById(R.id.btn_channel_menu)
        this.nextChannelName = findViewById(R.id.exo_next_channel_name)
        this.nextChannelTime = findViewById(R.id.exo_next_channel_time)
        this.timeLine = findViewById(R.id.progress_time_line)
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)
        findViewById<ImageButton?>(R.id.btn_player_tracker)?.setOnClickListener(this)
        this.prevButton?.setOnClickListener(this)
        this.rewButton?.setOnClickListener(this)
        this.ffwdButton?.setOnClickListener(this)
        this.nextButton?.setOnClickListener(this)
        this.recordingView?.setOnClickListener(this)
        this.channelMenuButton?.setOnClickListener(this)

        val recyclerView: RecyclerView? = findCachedViewById(R.id.epgRecyclerView) as? RecyclerView
        if (recyclerView != null) {
            LayoutUtils.setLinearLayoutManager(
                1, false,
                recyclerView
            )
        }

        (findCachedViewById(R.id.playerView) as? PlayerView)?.setOnClickListener(
            StreamLiveClickListener(
                this,
                0
            )
        )
        (findCachedViewById(R.id.iv_sort) as? ImageView)?.setOnClickListener(
            StreamLiveClickListener(
                this,
                1
            )
        )
        this.seekHandler = Handler(Looper.getMainLooper())
        this.nowHandler = Handler(Looper.getMainLooper())
        this.retryHandler = Handler(Looper.getMainLooper())

        this.noChannelText = getString(R.string.no_channel_found)
        this.channelLockedText = getString(R.string.channel_locked)

        // Stream lists loaded by the view model arrive through this observer.
        velbeTorViewModel?.streams?.observe(this, ActivityCallback(this))

        val intent = getIntent()
        // A missing type becomes "live", and "playlist" is also treated as "live".
        this.typeName = intent?.getStringExtra("type") ?: "live"
        this.typeName = if (typeName == "playlist") "live" else typeName
        this.actionName = getIntent().action

        // Radio hides the channel menu button.
        if (this.typeName == "radio") {
            this.channelMenuButton?.visibility = View.GONE
        }

        val action = actionName
        // A "live_category" launch needs a CategoryModel extra and loads categories; any other
        // launch needs a StreamDataModel extra and loads the streams of its category.
        if (action != null && action == "live_category") {
            this.isTvMode = true
            applyLayoutMode()
            category = getIntent().getParcelableExtra<CategoryModel>("model")
            // Without a category the screen exits and returns at once, so none of the listeners
            // below are attached.
            if (category == null) {
                onBackPressed()
                finish()
                return
            }
            loadCategory(true, true)
        } else {
            this.isTvMode = true
            applyLayoutMode()

            this.currentStream = getIntent().getParcelableExtra<StreamDataModel>("model")

            // Unlike the category branch, a missing stream does not return here, so the listeners
            // below are still set while the activity finishes.
            if (this.currentStream == null) {
                onBackPressed()
                finish()
            } else {
                category = CategoryModel()
                val categoryId = getIntent()?.getStringExtra("category_id")
                // The "-3" category id from the intent is kept as it is; otherwise the stream's
                // own category id is used.
                if (categoryId != null && categoryId == "-3") {
                    category?.categoryId = categoryId
                } else {
                    category?.categoryId = currentStream?.categoryId
                }

                this.velbeTorViewModel?.loadStreamData("live", category?.categoryId, "live")
            }
        }

        (findCachedViewById(R.id.ivPrev) as? ImageView)?.setOnClickListener(
            StreamLiveClickListener(
                this,
                2
            )
        )
        (findCachedViewById(R.id.ivNext) as? ImageView)?.setOnClickListener(
            StreamLiveClickListener(
                this,
                3
            )
        )
        (findCachedViewById(R.id.ivBack) as? ImageView)?.setOnClickListener(
            StreamLiveClickListener(
                this,
                4
            )
        )
        Handler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        AppFlags.isVodLoaded = true
        // Pending zap callbacks are dropped so they cannot run after the activity is destroyed.
        zapHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        this.releasePlayer()
    }

    /**
     * Keys that are handled return true and are consumed; other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                // In TV mode the controller is shown first, because onClick's next and previous
                // branches act only while it is visible; without this, the click would only show
                // the controller.
                if (this.isTvMode) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                    this.nextButton?.performClick()
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (this.isTvMode) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                    this.prevButton?.performClick()
                }
            }
            // These keys are acted on in onKeyUp, so key down only consumes them.
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {}
            KeyEvent.KEYCODE_MENU -> {}
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> togglePlay()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Centre and Enter only show a hidden controller. Play/pause, headset and space go to
     * handleCenterKey, and Menu toggles the channel menu.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                val exoPlayerView = findCachedViewById(R.id.playerView) as? PlayerView
                if (exoPlayerView != null && !exoPlayerView.isControllerVisible()) {
                    (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
                }
            }
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> handleCenterKey()
            KeyEvent.KEYCODE_MENU -> showChannelMenu()
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> togglePlay()
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9 -> {
                // Typed digits build up a channel number to zap to
                when (keyCode) {
                    KeyEvent.KEYCODE_0 -> zapBuffer.append(0)
                    KeyEvent.KEYCODE_1 -> zapBuffer.append(1)
                    KeyEvent.KEYCODE_2 -> zapBuffer.append(2)
                    KeyEvent.KEYCODE_3 -> zapBuffer.append(3)
                    KeyEvent.KEYCODE_4 -> zapBuffer.append(4)
                    KeyEvent.KEYCODE_5 -> zapBuffer.append(5)
                    KeyEvent.KEYCODE_6 -> zapBuffer.append(6)
                    KeyEvent.KEYCODE_7 -> zapBuffer.append(7)
                    KeyEvent.KEYCODE_8 -> zapBuffer.append(8)
                    KeyEvent.KEYCODE_9 -> zapBuffer.append(9)
                }
                (findCachedViewById(R.id.ll_channel_zapping) as? LinearLayout)?.visibility = View.VISIBLE
                // Each digit restarts the 3000 ms timer for StreamLiveRunnable with code 2. Typing
                // 1 and then 2 within that window shows "12", and the runnable runs 3 seconds
                // after the 2.
                zapHandler.removeCallbacksAndMessages(null)
                (findCachedViewById(R.id.tv_channel_zapping) as? TextView)?.text = this.zapBuffer
                zapHandler.postDelayed(StreamLiveRunnable(this, 2), 3000L)
            }
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Goes through togglePlayPause, so a visible controller is only hidden, while a hidden one
        // leads to a pause-button click.
        togglePlayPause()
        if (EqualityUtils.SDK_INT > 23) {
            (findCachedViewById(R.id.playerView) as? PlayerView)?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // In TV mode, focus goes to whichever of the pause and play buttons is visible; the
        // controller is shown in TV mode and hidden otherwise.
        val pauseButton = this.pauseButton
        if (pauseButton != null && pauseButton.visibility == View.VISIBLE) {
            if (isTvMode) {
                this.pauseButton?.isFocusable = true
                this.pauseButton?.requestFocus()
            }
        } else if (isTvMode) {
            playButton?.isFocusable = true
            playButton?.requestFocus()
        }
        if (findCachedViewById(R.id.playerView) as? PlayerView != null) {
            if (isTvMode) {
                (findCachedViewById(R.id.playerView) as? PlayerView)?.showController()
            } else {
                (findCachedViewById(R.id.playerView) as PlayerView).hideController()
            }
        }
        // From API 24 on, the PlayerView is resumed here and paused in onPause and onStop.
        if (EqualityUtils.SDK_INT > 23) {
            (findCachedViewById(R.id.playerView) as? PlayerView)?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()
        // The player released in onStop on API 24 and above is built again here.
        if (EqualityUtils.SDK_INT > 23 && streamUrl != null && currentStream?.isPlayable() == true) {
            preparePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // The player is released in onStop only from API 24 on; on older versions it is kept
        // across stop.
        if (EqualityUtils.SDK_INT > 23) {
            (findCachedViewById(R.id.playerView) as? PlayerView)?.onPause()
            releasePlayer()
        }
    }

    /**
     * PlayerView calls this through the preparer set in preparePlayer, so a retry from the view
     * rebuilds the player.
     */
    override fun preparePlayback() {
        preparePlayer()
    }

    /**
     * Player callbacks for one player instance. They decide between restarting, retrying and
     * giving up, and they keep readyFlag, retryCount, seekPending and the resume position current.
     */
    inner class PlayerEventListener : PlayerEvents.Listener {
        override fun onPlayerError(e: PlaybackError) {
            // An error that arrives after the activity is finishing and destroyed marks it as
            // exiting and releases, so the block below is skipped.
            if (isFinishing && isDestroyed) {
                this@StreamLivePlayerActivity.isExiting = true
                this@StreamLivePlayerActivity.releasePlayer()
            }
            if (!this@StreamLivePlayerActivity.isExiting) {
                // A source error caused by falling behind the live window restarts from the live edge
                var behindLiveWindow = false
                // Type 0 failures have their cause chain walked, so a BehindWindowException
                // nested at any depth is found.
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
                // Clearing the resume fields before release and prepare makes the new player start
                // from its default position instead of the stale one.
                if (behindLiveWindow) {
                    this@StreamLivePlayerActivity.resumeWindow = C.INDEX_UNSET
                    this@StreamLivePlayerActivity.resumePosition = C.TIME_UNSET
                    this@StreamLivePlayerActivity.releasePlayer()
                    this@StreamLivePlayerActivity.preparePlayer()
                } else if (!e.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                    updateResumePosition(this@StreamLivePlayerActivity)
                    handleRetry(this@StreamLivePlayerActivity)
                } else {
                    ToastUtils.showToast("Audio track issue found. Please change the audio track to none.", 3000, 3)
                    this@StreamLivePlayerActivity.preparePlayer()
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Buffering shows the spinner, ready hides it and marks the stream ready, and ended
            // takes the same retry path as an error.
            if (playbackState == PlayerEvents.STATE_BUFFERING) {
                (this@StreamLivePlayerActivity.findCachedViewById(R.id.progressBar) as? ProgressBar)?.visibility =
                    View.VISIBLE
            } else if (playbackState == PlayerEvents.STATE_READY) {
                // Reaching ready resets the retry budget and allows releasePlayer to record this
                // channel.
                this@StreamLivePlayerActivity.readyFlag = true
                this@StreamLivePlayerActivity.retryCount = 0
                (this@StreamLivePlayerActivity.findCachedViewById(R.id.progressBar) as? ProgressBar)?.visibility =
                    View.GONE
                try {
                    val currentPlayer = this@StreamLivePlayerActivity.player
                    // seekPending is set by every releasePlayer, so each new player makes exactly
                    // one seekTo(0) on its first ready callback, and later ready callbacks
                    // leave the position alone.
                    if (currentPlayer != null && this@StreamLivePlayerActivity.seekPending) {
                        this@StreamLivePlayerActivity.seekPending = false
                        currentPlayer.seekTo(0L)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (playbackState == PlayerEvents.STATE_ENDED) {
                updateResumePosition(this@StreamLivePlayerActivity)
                handleRetry(this@StreamLivePlayerActivity)
            }
        }

        /**
         * The position is saved only while the player holds a playback error, so the retry after
         * it can resume there.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            val currentPlayer = this@StreamLivePlayerActivity.player
            if (currentPlayer != null && currentPlayer.getPlaybackError() != null) {
                updateResumePosition(this@StreamLivePlayerActivity)
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Compares instances, so only a new TrackGroupArray runs the check; a support value of
            // 1 for video or audio shows the matching unsupported toast.
            if (trackGroups !== this@StreamLivePlayerActivity.trackGroups) {
                val mappedTrackInfo = this@StreamLivePlayerActivity.trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 1) {
                        ToastUtils.showToast(getString(R.string.error_unsupported_video), 3000, 3)
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == 1) {
                        ToastUtils.showToast(getString(R.string.error_unsupported_audio), 3000, 3)
                    }
                }
                this@StreamLivePlayerActivity.trackGroups = trackGroups
            }
        }
    }

    companion object {
        /**
         * The order matches the labels in onClick and the numbers stored under "aspectratio":
         * index 0 is FIT and index 4 is ZOOM.
         */
        val resizeModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )

        /**
         * One CookieManager shared by every instance; it is created in the init block with
         * ACCEPT_ORIGINAL_SERVER, which accepts cookies only from the server that sent them, and
         * onCreate installs it as the default handler.
         */
        var cookieManager: CookieManager? = null

        init {
            cookieManager = CookieManager()
            cookieManager?.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        /**
         * With retryCount at 5 or more, it shows the playback error panel, releases the player and
         * hides the spinner. Otherwise, unless the activity is exiting, it posts
         * StreamLiveRunnable with code 1 after 3000 ms.
         */
        @JvmStatic
        fun handleRetry(streamLivePlayerActivity: StreamLivePlayerActivity) {
            if (streamLivePlayerActivity.retryCount >= streamLivePlayerActivity.maxRetryCount) {
                val playbackError = streamLivePlayerActivity.getString(R.string.playback_error_message)
                val statusView = streamLivePlayerActivity.findCachedViewById(R.id.app_video_status) as? LinearLayout
                statusView?.visibility = View.VISIBLE
                val statusText = streamLivePlayerActivity.findCachedViewById(R.id.app_video_status_text) as? TextView
                statusText?.text = playbackError
                streamLivePlayerActivity.releasePlayer()
                val progressBar = streamLivePlayerActivity.findCachedViewById(R.id.progressBar) as? ProgressBar
                progressBar?.visibility = View.GONE
            } else if (!streamLivePlayerActivity.isExiting) {
                val retryHandler = streamLivePlayerActivity.retryHandler
                retryHandler?.postDelayed(StreamLiveRunnable(streamLivePlayerActivity, 1), 3000L)
            }
        }

        /**
         * Fills either the now row or the next row from an external guide entry; a null entry
         * changes nothing. Unlike updateNowEpg, the title is shown unformatted, and the time range
         * uses the external timestamps.
         */
        @JvmStatic
        fun updateEpgText(streamLivePlayerActivity: StreamLivePlayerActivity, isNext: Boolean, epg: EpgListing?) {
            if (epg != null) {
                try {
                    val title = epg.title
                    if (title.isNullOrEmpty()) {
                        if (isNext) {
                            streamLivePlayerActivity.nextChannelName?.text = ""
                            streamLivePlayerActivity.nextChannelName?.visibility = View.GONE
                        } else {
                            streamLivePlayerActivity.channelNameView?.text = ""
                            streamLivePlayerActivity.channelNameView?.visibility = View.GONE
                        }
                    } else {
                        if (isNext) {
                            streamLivePlayerActivity.nextChannelName?.visibility = View.VISIBLE
                        } else {
                            streamLivePlayerActivity.channelNameView?.visibility = View.VISIBLE
                        }
                        val text = "${if (isNext) streamLivePlayerActivity.getString(R.string.next) else streamLivePlayerActivity.getString(R.string.now)}: $title"
                        if (isNext) {
                            streamLivePlayerActivity.nextChannelName?.text = text
                        } else {
                            streamLivePlayerActivity.channelNameView?.text = text
                        }
                    }

                    val start = epg.externalStartTimeStamp
                    val end = epg.externalStopTimeStamp
                    // Both timestamps must be positive; only the now row updates the timeline,
                    // with the same inversion as updateNowEpg, so 25 is shown as 75.
                    if (start > 0L && end > 0L) {
                        if (!isNext) {
                            var progress = AppUtils.getProgressPercent(start, end)
                            if (progress != 0) progress = 100 - progress
                            streamLivePlayerActivity.timeLine?.progress = progress
                        }
                        val timeText = "${AppUtils.formatTime(start)}-${AppUtils.formatTime(end)}"
                        if (isNext) {
                            streamLivePlayerActivity.nextChannelTime?.text = timeText
                        } else {
                            streamLivePlayerActivity.channelTimeView?.text = timeText
                        }
                    } else {
                        if (isNext) {
                            streamLivePlayerActivity.nextChannelTime?.text = ""
                        } else {
                            streamLivePlayerActivity.channelTimeView?.text = ""
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Saves the current window index and content position, clamping a negative position to 0,
         * so preparePlayer can seek back there on the next prepare.
         */
        @JvmStatic
        fun updateResumePosition(streamLivePlayerActivity: StreamLivePlayerActivity) {
            val currentPlayer = streamLivePlayerActivity.player
            if (currentPlayer != null) {
                currentPlayer.playWhenReady
                streamLivePlayerActivity.resumeWindow = currentPlayer.currentWindowIndex
                streamLivePlayerActivity.resumePosition = max(0L, currentPlayer.getContentPosition())
            }
        }
    }
}
