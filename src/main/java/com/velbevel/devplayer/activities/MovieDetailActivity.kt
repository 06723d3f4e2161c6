/*
 * Shows one movie's detail screen, built from a StreamDataModel passed in the launching intent,
 * with artwork, favourite state, related titles and actions to play, download, add to a playlist
 * or watch a trailer. onCreate reads the intent and settles type and categoryId, then
 * loadMovieDetails fills the views from the local database and starts an asynchronous get_vod_info
 * request whose answer goes to MovieDetailListener. Clicks go through onClick, which works on the
 * shared fields currentModel, categoryId, type, detailVisible and isFavourite. Downloading runs
 * through checkStoragePermissionAndDownload, which calls startDownload directly or asks for
 * permissions with request code 101, whose answer comes back through onRequestPermissionsResult;
 * onActivityResult with the same code repeats the check.
 */
package com.velbevel.devplayer.activities

import androidx.core.app.ActivityCompat
import app.transformers.DepthPageTransformer
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher
import app.core.ApiClient
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.CastPlayer
import app.core.ThemeHelper
import app.core.VodInfoCallback
import app.core.ApiService
import app.core.buildStreamUrl
import app.core.playOrCast
import app.listeners.BaseActivity
import app.listeners.DismissMovieDialogListener
import app.listeners.DismissMovieInfoDialogListener
import app.listeners.EmptyCallback
import app.listeners.LayoutUtils
import app.listeners.MovieDetailListener
import app.listeners.MovieFavouriteListener
import app.listeners.MovieFavouriteSyncListener
import app.listeners.StreamCallbacks
import app.listeners.ToastUtils
import app.listeners.TrackDialogClickListener
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.ui.adapters.ImagePagerAdapter
import app.ui.adapters.StreamAdapter
import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import com.flaviofaria.kenburnsview.KenBurnsView
import java.io.File
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class MovieDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * The movie being shown, taken from the intent's "model" parcelable; it stays null when that
     * extra is missing, and the add-to-playlist and play handlers then return early.
     */
    var currentModel: StreamDataModel? = null
    /**
     * Backdrop URLs for the image pager; loadMovieDetails clears the list and adds at most the
     * stream icon, so it holds zero or one entry.
     */
    var imageUrls = ArrayList<String>()
    /**
     * Category used to load related titles and passed on to playback and the related-list adapter;
     * see onCreate for how it is chosen.
     */
    var categoryId: String? = null
    /**
     * Whether the ll_detail panel is showing; flipped by the info and name clicks and reset on
     * back.
     */
    var detailVisible = false
    /**
     * Favourite state read from the local database in loadMovieDetails; it decides whether the
     * heart click adds or removes.
     */
    var isFavourite = false
    /**
     * Folder the download is written into, chosen by startDownload each time it runs.
     */
    var downloadPath: String = ""
    var relatedMovies: ArrayList<StreamDataModel>? = null
    var downloadDir: File? = null
    /**
     * Content kind from the "type" extra, "movie" when absent; "playlist" changes how categoryId
     * is chosen.
     */
    var type: String = ""

    companion object {
        const val ZERO = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        // Orientation is applied here and again in onConfigurationChanged so the layout follows
        // rotation.
        AppUtils.applyOrientation(resources.configuration.orientation, this)
        setContentView(R.layout.activity_movie_new_detail)

        findViewById<RelativeLayout?>(R.id.rl_shadow)?.background =
            ThemeHelper.getShadowDrawable(this)
        Handler(Looper.getMainLooper())
        val intent = intent
        intent?.action
        type = intent?.extras?.getString("type")
            ?: "movie"
        // getParcelable returns null when the extras are missing or hold no "model" entry, leaving
        // currentModel null.
        currentModel = intent.extras?.getParcelable("model")
        categoryId = intent.getStringExtra("category_id")
            ?: "-1"
        // Only "-3" from the intent is kept; any other value, including the "-1" default, is
        // replaced, e.g. type "playlist" takes the model's playlistId and any other type its
        // categoryId.
        categoryId = if (categoryId == "-3") {
            categoryId
        } else if (type == "playlist") {
            currentModel?.playlistId
        } else {
            currentModel?.categoryId
        }
        // Runs before the listeners below are attached, so the screen is filled before any click
        // can read its state.
        loadMovieDetails()
        // The detail panel starts hidden, matching detailVisible being false.
        findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.GONE
        findViewById<RelativeLayout?>(R.id.rl_movie_name)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_info)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_add_playlist)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_play)?.setOnClickListener(this)
        findViewById<RelativeLayout?>(R.id.rl_videolayout)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_download)?.setOnClickListener(this)
        findViewById<KenBurnsView?>(R.id.ivBackdrop)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_play)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_watch_tailler)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_heart_favourite)?.setOnClickListener(
            this
        )
        findViewById<RelativeLayout?>(R.id.rl_shadow)?.background =
            ThemeHelper.getShadowDrawable(this)
    }

    override fun onResume() {
        super.onResume()
        // Focus moves to the play button on every resume, taking it from ivBack, which holds it
        // last after loadMovieDetails.
        findViewById<LinearLayout?>(R.id.ll_play)?.isFocusable = true
        findViewById<LinearLayout?>(R.id.ll_play)?.requestFocus()
        findViewById<LinearLayout?>(R.id.ll_play)?.requestFocusFromTouch()

        hideLayouts(findViewById<RelativeLayout?>(R.id.rl_ads))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }

    override fun onBackPressed() {
        detailVisible = false
        isFavourite = false
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_add_playlist -> {
                // The elvis return leaves onClick without showing a dialog when there is no model.
                PlaylistDialogs.showAddToPlaylistDialog(
                    this,
                    currentModel ?: return,
                    EmptyCallback()
                )
            }

            R.id.ll_download -> {
                // Asks for confirmation first; "yes" hands off to TrackDialogClickListener with
                // the value 1, and "No" uses the shared dismiss listener.
                val alert = AlertDialog.Builder(
                    this,
                    R.style.AlertDialogCustom
                ).setCancelable(true).setTitle("Download").setMessage(
                    "Do you want to download " + currentModel?.name
                        .orEmpty() + "  " + "movie"
                ).setNegativeButton(
                    "No", DismissMovieDialogListener.instance
                ).setPositiveButton(
                    "yes", TrackDialogClickListener(
                        this, 1
                    )
                )
                alert.show()

            }

            // Three views share one play action and pass the play button as the anchor view.
            R.id.ll_play, R.id.iv_play, R.id.rl_videolayout -> {
                val model = currentModel ?: return
                // Plays only when isAuthorized allows it and "isActive" is true. A missing preference,
                // or missing preferences, counts as active.
                if (AppUtils.isAuthorized()) {
                    if (PrefsHolder.prefs?.getBoolean("isActive", true) ?: true) {
                        playOrCast(this, findViewById<LinearLayout>(R.id.ll_play), model, categoryId, type)                    }
                }

            }

            R.id.ll_info, R.id.rl_movie_name -> {
                // Each click flips the panel, so two clicks on either view return it to hidden.
                if (!detailVisible) {
                    detailVisible = true
                    findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.VISIBLE
                } else {
                    detailVisible = false
                    findViewById<RelativeLayout?>(R.id.ll_detail)?.visibility = View.GONE

                }
            }

            R.id.ivBack -> onBackPressed()
            R.id.ll_heart_favourite -> {
                // isFavourite is not changed here; the branch taken depends on the value last
                // loaded or set elsewhere.
                if (!isFavourite) {
                    CastPlayer.addToFavourites(this, currentModel, MovieFavouriteListener(this))
                } else {
                    CastPlayer.removeFromFavourites(this, currentModel, "favourite", MovieFavouriteSyncListener(this))
                }
            }
            R.id.ll_watch_tailler -> {
                var youtube_trailer = currentModel?.youtubeTrailer
                // A null or empty trailer value shows an error toast for 3000 ms instead of
                // opening the player.
                if (youtube_trailer.isNullOrEmpty()) {
                    ToastUtils.showToast(
                        getString(R.string.no_trailer_error),
                        3000,
                        3
                    )
                } else {
                    val intent = Intent(
                        this,
                        YouTubePlayerActivity::class.java
                    )
                    // The trailer value is passed unchanged under the "youtube_trailer" key.
                    intent.putExtra("youtube_trailer", youtube_trailer)
                    this.startActivity(intent)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    fun startDownload() {
        val downloadDirectory =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        if (downloadDirectory.exists()) {
            downloadPath = downloadDirectory.absolutePath
        }
        // Prefer the app's own "Downloads" folder on external storage when it exists or can be made
        val offlinePath = File(Environment.getExternalStorageDirectory(), "Super 4k")
        if (!offlinePath.exists()) {
            if (offlinePath.mkdirs()) {
                downloadPath = offlinePath.absolutePath
                downloadDir =
                    File(Environment.getExternalStorageDirectory().toString() + "/Super 4k", "Downloads")
                if (!downloadDir!!.exists()) {
                    if (downloadDir!!.mkdirs()) {
                        downloadPath = downloadDir!!.absolutePath
                    }
                } else {
                    downloadPath = downloadDir!!.absolutePath
                }
            }
        } else {
            downloadPath = offlinePath.absolutePath
            downloadDir =
                File(Environment.getExternalStorageDirectory().toString() + "/Super 4k", "Downloads")
            if (!downloadDir!!.exists()) {
                if (downloadDir!!.mkdirs()) {
                    downloadPath = downloadDir!!.absolutePath
                }
            } else {
                downloadPath = downloadDir!!.absolutePath
            }

        }
        // The URL is built before the try block, so only failures after this point are turned into
        // the toast.
        val url =  buildStreamUrl(currentModel)
        try {
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            // The system notification shows progress and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file name is the trimmed movie name, a dot and the container extension, e.g. "
            // Dune " with "mkv" gives "Dune.mkv" inside downloadPath.
            request.setDestinationUri(
                Uri.fromFile(File(downloadPath,
                    StringBuilder().append((currentModel!!.name ?: "").trim())
                        .append('.').append(currentModel!!.containerExtension).toString()))
            )
            // enqueue returns at once; the transfer runs in the system service, not in this
            // activity.
            manager.enqueue(request)
        } catch (e: Exception) {
            // Any exception inside the try, including a null currentModel reaching the non-null
            // assertions, ends here with a short toast.
            Toast.makeText(
                this,
                "Error : Sorry we can't Download this video",
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    fun checkStoragePermissionAndDownload() {
        // Runtime permissions exist from API 23; below that they are granted at install, so the
        // download starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                startDownload()
            } else {
                // Request code 101 ties this request to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    101
                )
            }
        } else {
            startDownload()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            // Only the first result, the write permission, decides whether the download starts.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            } else if (Build.VERSION.SDK_INT >= 23) {
                // A false rationale after a refusal usually means the user chose not to be asked
                // again, so instead of re-requesting, a dialog offers "Grant" through
                // TrackDialogClickListener with the value 0; when a rationale may be shown,
                // nothing happens.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    val alert = AlertDialog.Builder(
                        this
                    ).setCancelable(true).setTitle(
                        "Download"

                    ).setMessage(
                        "Do you want to download " + currentModel?.name
                            .orEmpty() + "  " + "movie"

                    ).setNegativeButton(
                        "cancel",
                        DismissMovieInfoDialogListener.instance
                    ).setPositiveButton(
                        "Grant",
                        TrackDialogClickListener(this, 0)
                    )
                    alert.show()

                }
            }
        }
    }


    /**
     * Replaces the spinner and inner details with the not-found message.
     */
    fun showNoDetailFound() {
        findViewById<TextView?>(R.id.tv_no_Detail_found)?.visibility = View.VISIBLE
        findViewById<LinearLayout?>(R.id.ll_inner_detail)?.visibility = View.GONE
        findViewById<ProgressBar?>(R.id.progress)?.visibility = View.GONE
    }

    /**
     * Fills the screen in steps: name and favourite heart, related titles from the local database,
     * the image pager, and finally the remote VOD info request. All but the last run synchronously
     * on the calling thread.
     */
    fun loadMovieDetails() {

        findViewById<ImageView?>(R.id.iv_play)?.isFocusable = true
        findViewById<ImageView?>(R.id.iv_play)?.requestFocus()
        findViewById<ImageView?>(R.id.iv_play)?.requestFocusFromTouch()

        findViewById<TextView?>(R.id.tv_movie_name)?.text = currentModel?.name ?: ""
        // A fresh database helper answers whether this model is stored under "favourite".
        isFavourite = DatabaseHelper2(this).exists(currentModel, "favourite")
        AppUtils.setFavouriteIcon(
            findViewById<ImageView?>(R.id.iv_favourite_heart), isFavourite
        )

        // The spinner shows and inner details stay hidden before the remote request below is
        // started.
        findViewById<ProgressBar?>(R.id.progress)?.visibility = View.VISIBLE
        findViewById<LinearLayout?>(R.id.ll_inner_detail)?.visibility = View.GONE

        findViewById<ImageView?>(R.id.ivBack)?.isFocusable = true
        // Focus is requested on iv_play and then ivBack, so ivBack ends up focused until onResume
        // moves focus to ll_play.
        findViewById<ImageView?>(R.id.ivBack)?.requestFocus()
        findViewById<ImageView?>(R.id.ivBack)?.requestFocusFromTouch()


        findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility = View.VISIBLE
        findViewById<RecyclerView?>(R.id.recyclerView)?.isNestedScrollingEnabled = false
        findViewById<RecyclerView?>(R.id.recyclerView)?.setHasFixedSize(false)
        // Related titles come from the local database by category and type, not from the server.
        relatedMovies = DatabaseHelper2(this).loadStreams(
            categoryId,
            type,
            15,
            "movie"
        )
        if (relatedMovies?.isNotEmpty() == true) {
            // Leave the movie being shown out of its related list
            relatedMovies?.firstOrNull { it.streamId == currentModel!!.streamId }?.let {
                relatedMovies?.remove(it)
            }
        }

        // Checked again after the removal, so a list holding only the current movie falls to the
        // empty branch and shows the no-related message.
        if (relatedMovies?.isNotEmpty() == true) {
            findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility = View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility =
                View.VISIBLE
            findViewById<TextView?>(R.id.tv_no_related_movies_found)?.visibility =
                View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.let {
                LayoutUtils.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, it)
            }
            findViewById<TextView?>(R.id.tv_related_movies)?.visibility =
                View.VISIBLE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            val adapter =
                StreamAdapter(
                    relatedMovies ?: return,
                    this@MovieDetailActivity,
                    type,
                    categoryId,
                    false,
                    StreamCallbacks()
                )
            findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
        } else {
            // The whole related section is hidden, not just the list.
            findViewById<RelativeLayout?>(R.id.ll_relatedVideos)?.visibility =
                View.GONE
            findViewById<TextView?>(R.id.tv_related_movies)?.visibility = View.GONE
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<TextView?>(R.id.tv_no_related_movies_found)?.visibility =
                View.VISIBLE
            findViewById<ProgressBar?>(R.id.progress_relatedVideos)?.visibility = View.GONE
        }

        // Cleared first so a repeated call does not add the icon twice.
        imageUrls.clear()
        if (!currentModel?.streamIcon.isNullOrEmpty()) {
            imageUrls.add(currentModel?.streamIcon ?: return)
            setupImageSlider()
        }

        currentModel?.let { model ->
            val serverUrl = AppPreferences.prefs?.getString("url", "") ?: ""
            val callback = MovieDetailListener(this)
            try {
                val service = ApiClient.createRetrofit(serverUrl).create(ApiService::class.java)

                val username = AppPreferences.prefs
                    ?.getString("username", "") ?: ""

                val password = AppPreferences.prefs
                    ?.getString("password", "") ?: ""

                val callObject = service.getVodInfo(
                    username,
                    password,
                    "get_vod_info",
                    model.streamId
                )

                // The call runs asynchronously and VodInfoCallback passes the result to
                // MovieDetailListener tagged "movie"; a null call object sends nothing.
                callObject?.enqueue(VodInfoCallback(model, callback, "movie"))
            } catch (e: Exception) {
                // Any exception while building the client or the call is reported through the same
                // listener's error path.
                callback.onError("movie")
            }
        }
    }

    /**
     * Advances the pager by one page with animation and does not wrap: with three images, position
     * 0 moves to 1, while position 2 is the last and is only logged.
     */
    fun scrollToNextImage(position: Int) {
        try {
            if (imageUrls.isNotEmpty()) {
                val nextPosition = position + 1
                if (position == imageUrls.size - 1) {
                    Log.i("MovieDetailActivity", position.toString())
                } else {
                    if (nextPosition < imageUrls.size) {
                        findViewById<androidx.viewpager.widget.ViewPager?>(R.id.viewPager)?.setCurrentItem(
                            nextPosition,
                            true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up the pager with the current imageUrls and the stream icon, a depth transition and the
     * dots indicator; exceptions are printed instead of thrown.
     */
    fun setupImageSlider() {
        try {
            findViewById<ViewPager?>(R.id.viewPager)?.let { pager ->
                val animation = DepthPageTransformer()
                pager.adapter = ImagePagerAdapter(this@MovieDetailActivity, imageUrls, currentModel?.streamIcon)
                // The true argument draws pages in reverse order, which the depth transition uses
                // to stack pages.
                pager.setPageTransformer(true, animation)

                // Attach Scrolling Dots Indicator
                findViewById<ScrollingPagerIndicator?>(R.id.indicator)?.attachToPager(
                    pager, ViewPagerAttacher()
                )

                // Refreshes the pager once the adapter and indicator are attached.
                pager.adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 101 repeats the permission check, which starts the download
        // once both permissions are granted.
        if (requestCode == 101) {
            checkStoragePermissionAndDownload()
        }
    }
}
