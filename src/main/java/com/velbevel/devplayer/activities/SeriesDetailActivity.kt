/*
 * Shows the details of one series passed in the launching intent under "model", plays its episodes
 * and manages its favourite state. onCreate fills the info rows and the backdrop pager from that
 * model. It then gets episodes either from EpisodeCache, when AppFlags says this series was loaded
 * last, or from the series-info request in loadSeriesInfo. Either path ends in setupSeasons, which
 * builds the season list, restores the last watched episode from the recent-watches table and
 * calls selectSeason to list one season's episodes. The fields seasonNumbers, currentEpisodes,
 * selectedEpisode and selectedSeason are shared state: setupSeasons and selectSeason write them,
 * and the click handlers for play and the season picker read them.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.adapters.EpisodeAdapter
import app.ui.adapters.ImagePagerAdapter
import app.ui.adapters.SeasonAdapter
import cache.EpisodeCache
import app.callbacks.BooleanCallback
import callbacks.EpisodeListener
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import app.core.ApiClient
import app.core.AppFlags
import app.core.AppUtils
import app.core.DialogDismissCallback
import app.core.DialogHelper
import app.core.EpisodeSeasonCallback
import app.core.PlaylistDialogs
import app.core.CastPlayer
import app.core.ThemeHelper
import app.core.ApiService
import app.core.playSeriesEpisode
import app.listeners.DialogDismissListener
import app.listeners.ExpandTextSpan
import app.listeners.LayoutUtils
import app.ui.EmptyCallback
import app.listeners.SeriesFocusListener
import app.listeners.ToastUtils
import app.query.AppPreferences
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import app.transformers.DepthPageTransformer
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Implements View.OnClickListener so every clickable view registered in onCreate routes to the
 * single onClick, which dispatches on the view id.
 */
class SeriesDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created by setupBackdropPager each time it builds a pager; stays null if no backdrop or
     * cover URL exists.
     */
    var pagerAdapter: ImagePagerAdapter? = null
    /**
     * The series read from the intent extras; nearly every method reads it, and when it is null
     * the info rows fall back to their N/A or hidden state.
     */
    var streamModel: StreamDataModel? = null
    /**
     * Holds the whole list from EpisodeCache.episodes as of the last selectSeason call, covering
     * all seasons.
     */
    var seasonEpisodes: java.util.ArrayList<EpisodeSeasonModel>? = null
    /**
     * The episode that the play actions start and whose title shows in tvCurrentEpisodeName;
     * setupSeasons sets it from the recent watch, and selectSeason replaces it with the season's
     * first episode when it is not in the shown season.
     */
    var selectedEpisode: EpisodeSeasonModel? = null
    /**
     * Holds a season number, not a list position; it is also what the season picker dialog
     * receives as its current choice.
     */
    var selectedSeason = 0

    /**
     * Keyed by layout view id; preserves insertion order and lives as long as the activity.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Returns the cached view or looks it up once and stores it; a lookup that finds nothing is
     * not stored, so a missing id is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Sets the fullscreen flag and applies the theme before setContentView, so the layout is
     * inflated with both already in effect. It then fills each info row from streamModel, wires
     * click listeners, and either reuses cached episodes or starts loadSeriesInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_series_detail)

        val intent = intent
        val action = intent.action
        val type = intent?.extras?.getString("type")
        // Reads the series as a Parcelable; if the extra is absent streamModel stays null and
        // every row below takes its empty branch.
        this.streamModel = intent.extras?.getParcelable("model")

        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()

        // Builds backdropUrls from the comma-separated backdropPath with the cover appended, or
        // from the cover alone. For example, backdropPath "a.jpg,b.jpg" with cover "c.jpg" gives
        // [a.jpg, b.jpg, c.jpg]. With neither field set, the pager is never set up.
        if (streamModel != null) {
            if (streamModel?.backdropPath.isNullOrEmpty()) {
                if (!streamModel?.cover.isNullOrEmpty()) {
                    backdropUrls = ArrayList()
                    backdropUrls?.add(streamModel?.cover ?: "")
                    setupBackdropPager()
                }
            } else {
                backdropUrls = ArrayList(streamModel?.backdropPath.toString().split(","))
                if (!streamModel?.cover.isNullOrEmpty()) {
                    backdropUrls?.add(streamModel?.cover ?: "")
                    setupBackdropPager()
                }
                if (!backdropUrls.isNullOrEmpty()) {
                    setupBackdropPager()
                }
            }
        }
        (getCachedView(R.id.ll_duration) as? LinearLayout)?.visibility = View.GONE
        // Each info row below follows one rule: a non-empty value shows the row with that value,
        // and an empty or null value writes N/A into the text view and hides the row.
        if (!streamModel?.director.isNullOrEmpty()) {
            (getCachedView(R.id.ll_director) as? LinearLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.tv_director) as? TextView)?.text = streamModel?.director
        } else {
            (getCachedView(R.id.tv_director) as? TextView)?.text = getString(R.string.n_a)
            (getCachedView(R.id.ll_director) as? LinearLayout)?.visibility = View.GONE
        }

        // Replaces a comma decimal separator before parsing, then halves the value for the bar.
        // For example, "7,5" becomes "7.5", parses to 7.5 and shows as 3.75.
        val rating = streamModel?.rating
        if (!rating.isNullOrEmpty()) {
            val ratingValue = if (rating.contains(",")) rating.replace(",", ".") else rating
            (getCachedView(R.id.ratingBar) as? RatingBar)?.rating = AppUtils.parseRating(ratingValue) / 2
        } else {
            (getCachedView(R.id.ll_rating) as? LinearLayout)?.visibility = View.GONE
        }

        val Release = streamModel?.releaseDate
        if (!Release.isNullOrEmpty()) {
            (getCachedView(R.id.ll_release_date) as? LinearLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.tv_release_date) as? TextView)?.text = Release
        } else {
            (getCachedView(R.id.tv_release_date) as? TextView)?.text = getString(R.string.n_a)
            (getCachedView(R.id.ll_release_date) as? LinearLayout)?.visibility = View.GONE
        }
        val genre = streamModel?.genre
        if (!genre.isNullOrEmpty()) {
            (getCachedView(R.id.ll_genre) as? LinearLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.tv_genre) as? TextView)?.text = genre
        } else {
            (getCachedView(R.id.tv_genre) as? TextView)?.text = getString(R.string.n_a)
            (getCachedView(R.id.ll_genre) as? LinearLayout)?.visibility = View.GONE
        }
        val cast = streamModel?.cast
        if (!cast.isNullOrEmpty()) {
            (getCachedView(R.id.ll_cast) as? LinearLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.tv_cast) as? TextView)?.text = cast
        } else {
            (getCachedView(R.id.tv_cast) as? TextView)?.text = getString(R.string.n_a)
            (getCachedView(R.id.ll_cast) as? LinearLayout)?.visibility = View.GONE
        }
        // Only toggles the trailer row here; the URL itself is read again when the row is clicked.
        val trailer = streamModel?.youtubeTrailer
        if (!trailer.isNullOrEmpty()) {
            (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.visibility = View.GONE
        }
        // Plots longer than 150 characters are cut to a 162-character string: 150 characters of
        // plot, three dots and a 9-character link. Plots of exactly 150 characters or fewer are
        // shown whole.
        val plot = streamModel?.plot
        if (!plot.isNullOrEmpty()) {
            (getCachedView(R.id.ll_description) as? LinearLayout)?.visibility = View.VISIBLE
            if (plot.length > 150) {
                (getCachedView(R.id.tv_description) as? TextView)?.setFocusable(true)
                val ss = SpannableString(plot.substring(0, 150) + "..." + "view more")
                // ExpandTextSpan receives the full plot and the shortened string, so expanding can
                // be handled from the span itself.
                val clickableSpan = ExpandTextSpan(plot, this, ss)
                val typedValue = TypedValue()
                // The link colour comes from the theme's colorAccent, so it follows whichever
                // theme ThemeHelper applied.
                this.theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                val color = typedValue.data
                // 153..162 covers the "view more" suffix after the 150 chars and "..."
                ss.setSpan(clickableSpan, 153, 162, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(
                    ForegroundColorSpan(color),
                    153, 162,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                (getCachedView(R.id.tv_description) as? TextView)?.text = ss
                (getCachedView(R.id.tv_description) as? TextView)?.setMovementMethod(LinkMovementMethod.getInstance())
            } else {
                (getCachedView(R.id.tv_description) as? TextView)?.text = plot
            }
        } else {
            (getCachedView(R.id.tv_description) as? TextView)?.text = getString(R.string.n_a)
            (getCachedView(R.id.tv_description) as? TextView)?.setFocusable(false)
            (getCachedView(R.id.tv_description) as? TextView)?.visibility = View.GONE
        }

        (getCachedView(R.id.tv_series_name) as? TextView)?.text = streamModel?.name ?: ""

        // The heart state is read once here from the "favourite" store; later changes come only
        // through the callbacks in onClick.
        isFavourite = DatabaseHelper2(this).exists(streamModel, "favourite")
        AppUtils.setFavouriteIcon(getCachedView(R.id.iv_favourite_heart) as? ImageView?, isFavourite)

        // AppFlags is set by a successful loadSeriesInfo, so a matching series id with the flag on
        // means EpisodeCache may still hold this series. Because onBackPressed clears
        // EpisodeCache.episodes, an empty cache is possible and then falls back to the network
        // load.
        if (AppFlags.selectedPlaylistId == (streamModel?.seriesId ?: 0) && AppFlags.isLiveStreamRunning) {
            if (EpisodeCache.episodes.isNullOrEmpty()) {
                loadSeriesInfo()
            } else {
                // The cached path never shows the progress view, so it is hidden here directly
                // instead of in a callback.
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                setupSeasons(EpisodeCache.episodes)
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()
            }
        } else {
            loadSeriesInfo()
        }

        (getCachedView(R.id.tv_season_title) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_watch_tailler) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.tv_favourite) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_heart_favourite) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.tv_series_name) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.iv_down) as? ImageView)?.setOnClickListener(this)
        // The season row, its title and the arrow all open the same picker; setupSeasons later
        // disables them when there is only one season.
        getCachedView(R.id.ll_season_title)?.setOnClickListener(this)
        (getCachedView(R.id.rl_videolayout) as? RelativeLayout)?.setOnClickListener(this)
        (getCachedView(R.id.iv_play) as? ImageView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_play) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.viewPager) as? ViewPager)?.setOnClickListener(this)
        (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.ivBack) as? ImageView)?.setOnClickListener(this)
        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.setOnClickListener(this)
        (getCachedView(R.id.ll_add_playlist) as? LinearLayout)?.setOnClickListener(this)
        (getCachedView(R.id.ll_info) as? LinearLayout)?.visibility = View.GONE

        (getCachedView(R.id.rl_shadow) as? RelativeLayout)?.setBackground(ThemeHelper.getShadowDrawable(this))
        // Tablets also get a side shadow chosen by the "themes" preference. Missing preferences
        // default to 4, values 2 to 4 pick their own drawable, and any other value picks theme
        // one.
        if (AppUtils.isTablet(this)) {
            (getCachedView(R.id.rl_side_shadow) as? RelativeLayout)?.setBackground(
                when (PrefsHolder.prefs?.getInt("themes", 4) ?: 4) {
                    2 -> ContextCompat.getDrawable(this, R.drawable.theme_two_side_shadow)
                    3 -> ContextCompat.getDrawable(this, R.drawable.theme_three_side_shadow)
                    4 -> ContextCompat.getDrawable(this, R.drawable.theme_four_side_shadow)
                    else -> ContextCompat.getDrawable(this, R.drawable.theme_one_side_shadow)
                }
            )
        }
        (getCachedView(R.id.ivBack) as? ImageView)?.setOnFocusChangeListener(SeriesFocusListener(this))
    }

    /**
     * Clearing the cache here means the next open of any series cannot take the cached branch in
     * onCreate and reloads its episodes.
     */
    override fun onBackPressed() {
        EpisodeCache.episodes = null
        super.onBackPressed()
    }

    /**
     * Builds the backdrop ViewPager from backdropUrls with the series icon, a depth transformer
     * and a scrolling indicator. Any exception is only printed, which leaves the pager without an
     * adapter.
     */
    fun setupBackdropPager() {
        try {
            if (backdropUrls?.isNotEmpty() == true) {
                val depthPageTransformer = DepthPageTransformer()
                pagerAdapter = ImagePagerAdapter(this, backdropUrls!!, streamModel?.streamIcon)
                (getCachedView(R.id.viewPager) as? ViewPager)?.adapter = pagerAdapter
                (getCachedView(R.id.viewPager) as? ViewPager)?.setPageTransformer(true, depthPageTransformer)
                (getCachedView(R.id.indicator) as? ScrollingPagerIndicator)?.attachToPager(getCachedView(R.id.viewPager) as ViewPager)
                (getCachedView(R.id.viewPager) as? ViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    // A selection past the last backdrop jumps back to it
                    override fun onPageSelected(position: Int) {
                        // The page count is read from backdropUrls at selection time, so it
                        // follows the list as it is then rather than as it was when the pager was
                        // built.
                        val virtualCount = backdropUrls!!.size
                        if (position >= virtualCount) (getCachedView(R.id.viewPager) as? ViewPager)?.setCurrentItem(virtualCount - 1, false)
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Dispatches clicks by view id; ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> onBackPressed()

            // Opens the season picker only once setupSeasons has filled seasonNumbers; before
            // episodes load, these clicks do nothing beyond clearing focus.
            R.id.iv_down, R.id.ll_season_focus, R.id.ll_season_title, R.id.tv_season_title -> {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.clearFocus()
                if(seasonNumbers.isNotEmpty()) {
                    try {
                        // The dialog is stretched to full screen with an overlay colour;
                        // SeasonAdapter gets a DialogDismissCallback, so choosing a season can
                        // close it.
                        val dialog = DialogHelper.createDialog(this@SeriesDetailActivity, R.layout.show_category_dialog)
                        val ivCancel = dialog.findViewById<ImageView>(R.id.ivCancel)
                        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView?.layoutManager = LinearLayoutManager(this@SeriesDetailActivity, LinearLayoutManager.VERTICAL, false)
                        val seasonAdapter = SeasonAdapter(
                        seasonNumbers, selectedSeason,this@SeriesDetailActivity,
                            DialogDismissCallback(dialog)
                        )
                        recyclerView?.adapter = seasonAdapter

                        ivCancel.setOnClickListener(DialogDismissListener(dialog, 4))

                        val window: Window? = dialog.window
                        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@SeriesDetailActivity, R.color.colorOverlay)))
                        // Showing a dialog on a finishing activity makes Android throw a window
                        // token error, hence the check; the catch below only prints any failure.
                        if (!this@SeriesDetailActivity.isFinishing) dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // All of these start playback of selectedEpisode within the current season's list;
            // nothing happens until selectSeason has filled currentEpisodes.
            R.id.iv_play, R.id.ll_play, R.id.rl_videolayout, R.id.tvCurrentEpisodeName, R.id.viewPager -> {
                if (currentEpisodes.isNotEmpty()) {
                    playSeriesEpisode(this@SeriesDetailActivity,selectedEpisode, currentEpisodes as java.util.ArrayList<EpisodeSeasonModel>?, streamModel)
                }
            }

            R.id.ll_add_playlist ->{
                streamModel?.let {
                    PlaylistDialogs.showAddToPlaylistDialog(this@SeriesDetailActivity, it, EmptyCallback())
                }
            }

            // In both branches the value passed to onResult is stored as isFavourite and drives
            // the heart icon. The next click therefore toggles according to whatever state the
            // callback reported.
            R.id.ll_heart_favourite -> {
                if (!isFavourite) {
                    CastPlayer.addToFavourites(this,streamModel,object : BooleanCallback {
                        override fun onResult(value: Boolean) {
                            isFavourite = value
                            AppUtils.setFavouriteIcon((getCachedView(R.id.iv_favourite_heart) as? ImageView), value)
                        }
                    })
                } else {
                    CastPlayer.removeFromFavourites(this,streamModel, "favourite",object : BooleanCallback {
                        override fun onResult(value: Boolean) {
                            AppUtils.setFavouriteIcon((getCachedView(R.id.iv_favourite_heart) as? ImageView), value)
                            isFavourite = value
                        }
                    })
                }
            }

            // The trailer value is passed unchanged to YouTubePlayerActivity under
            // "youtube_trailer"; an empty value only shows a toast.
            R.id.ll_watch_tailler -> {
                val trailerUrl = streamModel?.youtubeTrailer
                if (!trailerUrl.isNullOrEmpty()) {
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", trailerUrl)
                    startActivity(intent)
                } else ToastUtils.showToast(getString(R.string.no_trailer), 3000, 3)
            }
        }
    }


    /**
     * Runs after onCreate and on each return to this screen, moving focus to the back button. This
     * replaces the focus request made on the episode name in onCreate; requestFocusFromTouch also
     * takes focus while the device is in touch mode.
     */
    override fun onResume() {
        super.onResume()
        (getCachedView(R.id.ivBack) as? ImageView)?.requestFocus()
        (getCachedView(R.id.ivBack) as? ImageView)?.requestFocusFromTouch()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes only the new orientation on to AppUtils.applyOrientation; the layout is not
        // reinflated here.
        AppUtils.applyOrientation(newConfig.orientation, this)
    }

    /**
     * Exposed as a plain field to Java callers; property initialisers run at construction, so it
     * is an empty list before onCreate fills it.
     */
    @JvmField var backdropUrls: ArrayList<String>? = ArrayList()
    /**
     * Distinct season numbers in ascending order; setupSeasons merges new numbers into it rather
     * than replacing it.
     */
    var seasonNumbers = ArrayList<Int>()
    /**
     * The same list instance is cleared and refilled for each season, and each EpisodeAdapter
     * built in selectSeason receives this instance.
     */
    var currentEpisodes = ArrayList<EpisodeSeasonModel>()
    var isFavourite = false

    /**
     * Hides the season row and the episode name, shows progress, and sends the series-info request
     * with the stored URL and credentials. Results arrive through the EpisodeListener below.
     */
    fun loadSeriesInfo() {
        (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.GONE
        (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility = View.GONE

        // The first backdrop URL, or an empty string, is passed on with the request to
        // EpisodeSeasonCallback.
        val backdrop = if (!backdropUrls.isNullOrEmpty()) backdropUrls!![0] else ""
        getCachedView(R.id.include_progress_bar)?.visibility = View.VISIBLE
        val seriesId = streamModel?.seriesId ?: ""
        val baseUrl = AppPreferences.prefs?.getString("url", "") ?: ""

        val callback = object : EpisodeListener {
            override fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?) {
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                // Recording the series id and the running flag here is what lets onCreate take the
                // cached-episodes branch for this series.
                AppFlags.isLiveStreamRunning = true
                AppFlags.selectedPlaylistId = streamModel?.seriesId ?: ""
                setupSeasons(episodes)
            }

            // Clears the running flag so onCreate will not try the cache; an empty or null message
            // hides progress without a toast.
            override fun onError(message: String?) {
                AppFlags.isLiveStreamRunning = false
                getCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                if (!message.isNullOrEmpty()) ToastUtils.showToast(message, 3000, 3)
            }
        }

        try {
            val seriesSeasonsModels = ArrayList<EpisodeSeasonModel>()
            val call = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java).getSeriesInfo(AppPreferences.prefs?.getString("username", "") ?:"", AppPreferences.prefs?.getString("password", "") ?:"", "get_series_info", seriesId)
            // enqueue runs the request asynchronously, so this method returns before any episodes
            // exist and setupSeasons runs later through the callback.
            call?.enqueue(EpisodeSeasonCallback(backdrop, seriesId, seriesSeasonsModels, true, callback))
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception while building the call goes through the same error path, and this
            // non-empty message always produces a toast.
            callback.onError("Something went wrong, Please try again")
        }
    }

    /**
     * Shows the selected episode's title with every occurrence of the series name removed. For
     * example, "Show - S01E02" for series "Show" becomes " - S01E02". It does nothing while
     * selectedEpisode is null.
     */
    fun updateCurrentEpisodeName() {
        selectedEpisode?.let { currentEpisode ->
            var episodeName = currentEpisode.title ?: ""
            streamModel?.let {
                if (episodeName.contains(it.name ?:"")) {
                    episodeName = episodeName.replace(it.name.toString(), "")
                }
            }
            (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.text = episodeName
        }
    }

    /**
     * An empty or null list returns early, which leaves the season row hidden as loadSeriesInfo
     * left it. Otherwise it merges the season numbers, sets the picker's clickability, restores
     * the last watched episode and selects a season.
     */
    fun setupSeasons(episodes: ArrayList<EpisodeSeasonModel>?) {
        (getCachedView(R.id.ll_progress) as? LinearLayout)?.visibility = View.GONE

        if (episodes.isNullOrEmpty()) return

        // Collects distinct season numbers, counting a null as 0, unions them with earlier numbers
        // and sorts them. For example, seasons 2, 1, 2 with nothing stored give [1, 2].
        val sortedSeasons = episodes.map { it.seasonNumber ?: 0 }.toSet().toMutableSet()
        sortedSeasons.addAll(seasonNumbers)
        seasonNumbers.clear()
        seasonNumbers.addAll(sortedSeasons)
        if (seasonNumbers.size > 1) seasonNumbers.sort()

        (getCachedView(R.id.ll_progress) as? LinearLayout)?.visibility = View.GONE
        when {
            // With a single season the picker is disabled and the arrow made INVISIBLE, so it
            // keeps its space in the row.
            seasonNumbers.size == 1 -> {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.isClickable = false
                (getCachedView(R.id.iv_down) as? ImageView)?.isClickable = false
                getCachedView(R.id.ll_season_title)?.isClickable = false
                (getCachedView(R.id.iv_down) as? ImageView)?.visibility = View.INVISIBLE
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.VISIBLE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility = View.VISIBLE
            }
            seasonNumbers.isNotEmpty() -> {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.isClickable = true
                (getCachedView(R.id.iv_down) as? ImageView)?.isClickable = true
                getCachedView(R.id.ll_season_title)?.isClickable = true
                (getCachedView(R.id.iv_down) as? ImageView)?.visibility = View.VISIBLE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility = View.VISIBLE
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.VISIBLE
            }
            else -> {
                (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.visibility = View.GONE
                (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.visibility = View.GONE
                (getCachedView(R.id.tv_season_title) as? TextView)?.text = getString(R.string.no_season)
                (getCachedView(R.id.tv_season_title) as? TextView)?.isClickable = false
            }
        }

        // Look up the last watched record of this series for the current user
        val dbHelper = DatabaseHelper(this)
        val seriesId = streamModel?.seriesId
        val readableDatabase = dbHelper.readableDatabase
        dbHelper.database = readableDatabase
        readableDatabase?.beginTransaction()
        val userId = PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
        // If several recent rows match, the loop keeps the last one built; a query error resets it
        // to null so the first season is used.
        var cursor: Cursor? = null
        var recentModel: StreamDataModel? = null
        try {
            cursor = dbHelper.database?.rawQuery(
                "SELECT * FROM table_recent_watches WHERE userid=? AND series_id=?",
                arrayOf(userId, seriesId.toString())
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recentModel = dbHelper.buildStream(cursor, "series")
                } while (cursor.moveToNext())
            }
            // The cursor is closed again in finally; the transaction ends and the database closes
            // there whatever happened.
            cursor?.close()
            dbHelper.database?.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            recentModel = null
        } finally {
            cursor?.close()
            dbHelper.database?.endTransaction()
            dbHelper.closeDatabase()
        }
        // Restores the recent episode by id, then uses its season if that number is in
        // seasonNumbers. For example, recent season 3 with seasons [1, 2, 3] selects 3, while
        // recent season 5 falls back to 1. In that case selectSeason replaces the episode, because
        // it is not in season 1.
        if (recentModel != null) {
                for (episode in episodes) {
                    if (episode.id == recentModel.episodeId) {
                        selectedEpisode = episode
                        break
                    }
                }
                val recentSeasonIndex = seasonNumbers.firstOrNull { it == recentModel.seasonNumber }
                if (recentSeasonIndex != null) {
                    selectedSeason = recentSeasonIndex
                }
                // seasonNumbers[0] is safe because the early return guarantees at least one
                // episode and therefore one season number.
                val seasonToSelect = if (recentSeasonIndex != null) selectedSeason else seasonNumbers[0]
                selectSeason(seasonToSelect, true)
                updateCurrentEpisodeName()
        }
        else
        {
            // Without a recent watch the name shown is whatever selectedEpisode already held;
            // selectSeason then updates it if it picks the season's first episode.
            updateCurrentEpisodeName()
            selectSeason(seasonNumbers[0], true)
        }
    }
    /**
     * Takes a season number, not a position, and lists that season's episodes. Episodes come from
     * EpisodeCache.episodes, not from the list setupSeasons received, so nothing is listed unless
     * that cache holds them.
     */
    fun selectSeason(seasonIndex: Int, episodefouse: Boolean) {
        selectedSeason = seasonIndex

        try {
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        (getCachedView(R.id.tv_season_title) as? TextView)?.text = "${getString(R.string.season)} $seasonIndex"


        seasonEpisodes = ArrayList()
        seasonEpisodes = EpisodeCache.episodes
        currentEpisodes.clear()

        // Keeps only episodes whose seasonNumber equals the requested number; order follows the
        // cached list.
        seasonEpisodes?.forEach { if (it.seasonNumber == seasonIndex) currentEpisodes.add(it) }

        (getCachedView(R.id.recyclerView) as? RecyclerView)?.isNestedScrollingEnabled = false
        // Tablets get a horizontal fixed-size list and other devices a vertical one through
        // LayoutUtils; the layout manager is replaced on every call.
        if (AppUtils.isTablet(this)) {
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.setLayoutManager( androidx.recyclerview.widget.LinearLayoutManager(
                this@SeriesDetailActivity,
                androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
                false
            ))
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.setNestedScrollingEnabled(false)
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.setHasFixedSize(true)
        } else {
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.let { LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it) }
        }
        // The adapter is only replaced when the season has episodes; otherwise the previous
        // adapter stays attached.
        if (currentEpisodes.isNotEmpty()) {
            val adapter = EpisodeAdapter(currentEpisodes, this@SeriesDetailActivity, backdropUrls, streamModel)
            // An episode selected in the shown season stays selected; an unset selection or one
            // from another season takes the first episode of the shown season.
            if (selectedEpisode == null || currentEpisodes.none { it.id == selectedEpisode?.id }) {
                selectedEpisode = currentEpisodes[0]
                updateCurrentEpisodeName()
            }
            (getCachedView(R.id.recyclerView) as? RecyclerView)?.adapter = adapter
        }
        (getCachedView(R.id.ll_play) as? LinearLayout)?.requestFocus()
        (getCachedView(R.id.ll_play) as? LinearLayout)?.requestFocusFromTouch()

        // Focus first moves to the play row, then the flag decides its final place: true moves it
        // to the episode name and false to the season row.
        if(episodefouse) (getCachedView(R.id.tvCurrentEpisodeName) as? TextView)?.requestFocus()
        else {
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocus()
            (getCachedView(R.id.ll_season_focus) as? LinearLayout)?.requestFocusFromTouch()
        }
    }

    companion object {
        const val ZERO = 0
    }

}
