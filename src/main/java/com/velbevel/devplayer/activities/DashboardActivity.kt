/*
 * Runs the main dashboard screen, where a row of nav tabs switches among home, movie, series,
 * live, more and playlist sections, each placing one fragment into R.id.container. The active
 * section is kept only as a number in AppFlags.maxRetryCount (0 home, 1 movie, 2 series, 3 live, 4
 * more, 5 playlist). Click handling, back navigation, header setup, TV and tablet focus and
 * resumeCurrentSection all read that number, so each section switch sets it before calling
 * updateHeaderForSection. Stored preferences pick which fragment type a content section uses and
 * whether the live tab is swapped for the playlist tab. onCreate checks the stored login, wires
 * the click listeners, restores the section and builds the VPN manager. The lifecycle callbacks
 * then attach and detach the cast session listener and pause, resume and unregister that manager.
 */
package com.velbevel.devplayer.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.mediarouter.app.MediaRouteButton
import app.core.AppFlags
import app.core.AppUtils
import app.core.DialogHelper
import app.core.LoadingDialog
import app.core.LocaleUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.DashboardFragmentRefresher
import app.listeners.TaskRunnable
import app.listeners.VpnIconVisibilityTask
import app.query.AppPreferences
import app.query.DatabaseHelper
import app.query.PrefsHolder
import app.ui.CategoryFragment
import app.ui.CategoryRowsFragment
import app.ui.HomeFragment
import app.ui.ProfileFragment
import app.ui.StreamFragment
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.super4k.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import de.blinkt.openvpn.core.VpnStatus
import vpn.ConnectionStateListener
import vpn.connection.VpnConnectionManager

class DashboardActivity : BaseActivity(), View.OnClickListener, ConnectionStateListener {

    /**
     * Fragment shown in the container; onActivityResult forwards request 1010 results to it, so
     * every section switch must update it alongside replaceFragment.
     */
    var currentFragment: Fragment? = null
    /**
     * elapsedRealtime of the last search tap, used by the one-second guard in onClick; it starts
     * at 0, so the first tap normally passes.
     */
    private var lastSearchClickTime: Long = 0
    /**
     * Stays null on TV devices and whenever CastContext.getSharedInstance throws in onCreate; the
     * cast calls in onPause and onResume are null-safe for that case.
     */
    private var castContext: CastContext? = null
    /**
     * Created at the end of onCreate with this activity as its state listener; it is paused in
     * onPause, resumed in onResume and removed from the VpnStatus listeners in onStop.
     */
    private var vpnHelper: VpnConnectionManager? = null

    private var scrollY: Int =
        INITIAL_STATE  // last value passed to updateAppBarForScroll


    companion object {

        /**
         * Starting value for scrollY, so onResume treats a screen that has not scrolled yet as
         * being at the top.
         */
        const val INITIAL_STATE = 0

        /**
         * Recolors all six tabs on every call: a tab gets its selected icon and accent text only
         * when its flag is true, and every other tab falls back to its unselected icon and
         * Grey_400. Each caller passes exactly one flag. The lookups are nullable, so a layout
         * without some tab views just skips them.
         */
        private fun setNavSelection(
            activity: DashboardActivity,
            isHome: Boolean = false,
            isMovie: Boolean = false,
            isSeries: Boolean = false,
            isLive: Boolean = false,
            isMore: Boolean = false,
            isPlaylist: Boolean = false
        ) {
            val selectedColor =
                ContextCompat.getColor(activity, R.color.colorAccent)
            val defaultColor =
                ContextCompat.getColor(activity, R.color.Grey_400)

            // Local null-safe helpers, so a missing view is ignored instead of throwing.
            fun ImageView?.updateIcon(imageResId: Int) = this?.setImageResource(imageResId)
            fun TextView?.updateColor(isSelected: Boolean) =
                this?.setTextColor(if (isSelected) selectedColor else defaultColor)

            activity.findViewById<ImageView?>(R.id.iv_home)
                .updateIcon(if (isHome) R.drawable.ic_home_selected else R.drawable.ic_home_unselected)
            activity.findViewById<TextView?>(R.id.tv_home).updateColor(isHome)

            activity.findViewById<ImageView?>(R.id.iv_movie)
                .updateIcon(if (isMovie) R.drawable.ic_movies_selected else R.drawable.ic_movies_unselected)
            activity.findViewById<TextView?>(R.id.tv_movie).updateColor(isMovie)

            activity.findViewById<ImageView?>(R.id.iv_series)
                .updateIcon(if (isSeries) R.drawable.ic_series_selected else R.drawable.ic_series_unselected)
            activity.findViewById<TextView?>(R.id.tv_series).updateColor(isSeries)

            activity.findViewById<TextView?>(R.id.tvLive).updateColor(isLive)
            activity.findViewById<ImageView?>(R.id.iv_live)
                .updateIcon(if (isLive) R.drawable.ic_live_selected else R.drawable.ic_live_unselected)

            activity.findViewById<TextView?>(R.id.tv_more).updateColor(isMore)
            activity.findViewById<ImageView?>(R.id.iv_more)
                .updateIcon(if (isMore) R.drawable.ic_menu else R.drawable.ic_menu_unselected)

            activity.findViewById<TextView?>(R.id.tv_playlist).updateColor(isPlaylist)
            activity.findViewById<ImageView?>(R.id.iv_playlist)
                .updateIcon(if (isPlaylist) R.drawable.ic_playlist_selected else R.drawable.ic_playlist_unselected)
        }
    }

    /**
     * Swaps the container content in one fragment transaction, without adding to the back stack;
     * back navigation is handled by onBackPressed through the section number instead.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.container, fragment)
        }
    }

    /**
     * Rebuilds the section stored in AppFlags.maxRetryCount. 0, 5 and any other value fall to
     * Home, so after a restart from the playlist section, for example through
     * onConfigurationChanged, the screen opens on Home.
     */
    private fun resumeCurrentSection() {
        when (AppFlags.maxRetryCount) {
            1 -> showMovieSection()
            2 -> showSeriesSection()
            3 -> showLiveSection()
            4 -> showMoreSection()
            else -> showHomeSection()
        }
    }

    /**
     * Called with the content's scroll offset. Above 500 px the app bar gets a background:
     * transparent on TV and tablet, the primary color on phones. At or below 500 it turns
     * transparent and immersive mode is applied again. For example, 600 on a phone gives the
     * primary color and 200 gives transparent. onResume calls this again with the stored value.
     */
    fun updateAppBarForScroll(scrollY: Int) {
        this.scrollY = scrollY // update the stored scroll value
        if (scrollY > 500) {
            if (AppUtils.isTelevision(this) || AppUtils.isTablet(this)) {
                // TV or tablet device - use transparent background
                findViewById<ConstraintLayout?>(R.id.appbarMain)
                    ?.setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.transparent
                        )
                    )
            } else {
                // Phone - use app bar color
                findViewById<ConstraintLayout?>(R.id.appbarMain)
                    ?.setBackgroundColor(
                        AppUtils.primaryColor(this)
                    )
            }
        } else {
            findViewById<ConstraintLayout?>(R.id.appbarMain)
                ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            applyImmersiveMode()
        }
    }

    /**
     * Length in ms of each half of the tab icon pulse.
     */
    private val animationDuration = 300

    // scales the icon up and back down once
    private fun ImageView.animateIcon(duration: Int) {
        // A fresh animator from the view's current scale to 1.2 on both axes. With repeatCount 1
        // and REVERSE it runs out and back once, so a duration of 300 gives 300 ms growing and 300
        // ms shrinking.
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("scaleX", 1.2f),
            PropertyValuesHolder.ofFloat("scaleY", 1.2f)
        )
        animator.cancel()
        animator.duration = duration.toLong()
        animator.repeatCount = 1
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
    }

    /**
     * Home hides the sort and search icons, sets section 0 and publishes the new HomeFragment
     * through HomeFragment.instance before it is committed.
     */
    private fun showHomeSection() {
        findViewById<ImageView?>(R.id.iv_sort)?.visibility = View.GONE
        findViewById<ImageView?>(R.id.iv_search)?.visibility = View.GONE

        findViewById<View?>(R.id.includeAppBar)?.visibility = View.GONE

        AppFlags.maxRetryCount = 0
        updateHeaderForSection()

        setNavSelection(this, isHome = true)
        // Gives the home tab focus so D-pad navigation starts from it.
        findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
        val fragment = HomeFragment().also {
            HomeFragment.instance = it
        }
        currentFragment = fragment
        replaceFragment(fragment)
        findViewById<ImageView?>(R.id.iv_home)?.animateIcon(animationDuration)
    }

    /**
     * Loads the live content fragment and, when auto_play_live_channel is on, looks up the current
     * user's most recent live watch and plays it after a short delay.
     */
    private fun showLiveSection() {
        AppFlags.maxRetryCount = 3
        updateHeaderForSection()
        setNavSelection(this, isLive = true)

        // The default of 2 applies when prefs exist but the key is missing, giving StreamFragment.
        // The 1 applies only when PrefsHolder.prefs is null, giving CategoryRowsFragment. The
        // movie and series sections and updateHeaderForSection use the same pattern.
        val liveDashboardView = PrefsHolder.prefs?.getInt("liveDashboardView", 2) ?: 1
        loadContentFragment("live", contentType = liveDashboardView)


        val isAutoPlay = PrefsHolder.prefs?.getBoolean("auto_play_live_channel", false) == true
        if (isAutoPlay) {
            val dbHelper = DatabaseHelper(this)
            val db: SQLiteDatabase? = dbHelper.readableDatabase

            // The read runs inside a transaction that the finally block always ends, after which
            // the helper's database is closed.
            db?.beginTransaction()

            // A missing userId is read as "-1".
            val userId = PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
            // most recently watched live stream of the current user
            val selectQuery =
                "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type='live' ORDER BY id DESC LIMIT 1"

            var streamList: StreamDataModel? = null
            var cursor: Cursor? = null

            try {
                cursor = db?.rawQuery(selectQuery, arrayOf(userId))

                if (cursor != null && cursor.moveToFirst()) {
                    // With LIMIT 1 the loop builds at most one stream. An exception before that
                    // row is built leaves streamList null, so nothing is played.
                    do {
                        streamList = dbHelper.buildStream(cursor, "live")
                    } while (cursor.moveToNext())
                }

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
                db?.endTransaction()
                dbHelper.closeDatabase()
            }

            // A loading dialog shows right away, and TaskRunnable receives the stream 2000 ms
            // later on the main looper.
            if (streamList != null) {
                LoadingDialog.showLoading(this)
                Handler(Looper.getMainLooper()).postDelayed(
                    TaskRunnable(this, streamList),
                    2000
                )
            }
        }
    }

    /**
     * The more section shows ProfileFragment and publishes it through ProfileFragment.instance;
     * updateHeaderForSection hides the app bar for this section.
     */
    private fun showMoreSection() {
        AppFlags.maxRetryCount = 4
        updateHeaderForSection()
        setNavSelection(this, isMore = true)
        val fragment = ProfileFragment().also {
            ProfileFragment.instance = it
        }
        currentFragment = fragment
        replaceFragment(fragment)
        findViewById<ImageView?>(R.id.iv_more)?.animateIcon(animationDuration)
    }

    /**
     * The movie and series sections differ only in their preference key, type string and tab; the
     * fragment type comes from loadContentFragment.
     */
    private fun showMovieSection() {
        AppFlags.maxRetryCount = 1
        updateHeaderForSection()
        setNavSelection(this, isMovie = true)
        val movieDashboardContentView =
            PrefsHolder.prefs?.getInt("movieDashboardContentView", 2) ?: 1
        loadContentFragment("movie", contentType = movieDashboardContentView)
        findViewById<ImageView?>(R.id.iv_movie)
            ?.animateIcon(animationDuration)
    }

    private fun showSeriesSection() {
        AppFlags.maxRetryCount = 2
        updateHeaderForSection()
        setNavSelection(this, isSeries = true)
        val seriesDashboardContentView =
            PrefsHolder.prefs?.getInt("seriesDashboardContentView", 2) ?: 1
        loadContentFragment("series", contentType = seriesDashboardContentView)
        findViewById<ImageView?>(R.id.iv_series)?.animateIcon(animationDuration)
    }

    /**
     * Sets the title and the search/sort group, and applies appBarColor only when it is non-null.
     * When contentType is 2 (StreamFragment) both app bar views are hidden whatever
     * appBarVisibility says; otherwise both take appBarVisibility.
     */
    private fun updateToolbar(
        title: String,
        searchSortVisibility: Int,
        appBarVisibility: Int,
        appBarColor: Int?,
        contentType: Int
    ) {
        findViewById<TextView?>(R.id.tv_title)?.text = title
        findViewById<Group?>(R.id.searchSortGroup)?.visibility = searchSortVisibility

        appBarColor?.let { findViewById<ConstraintLayout?>(R.id.appbarMain)?.setBackgroundColor(it) }
        if (contentType == 2) {
            findViewById<ConstraintLayout?>(R.id.appbarMain)?.visibility = View.GONE
            findViewById<View?>(R.id.includeAppBar)?.visibility = View.GONE
        } else {
            findViewById<View?>(R.id.includeAppBar)?.visibility =
                appBarVisibility
            findViewById<ConstraintLayout?>(R.id.appbarMain)?.visibility =
                appBarVisibility
        }

    }


    /**
     * The MENU key moves focus to the home tab and is sent straight to onKeyDown or onKeyUp by its
     * action, skipping the normal dispatch; onKeyUp then consumes it. All other keys go through
     * super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isKeyDown = event.action == KeyEvent.ACTION_DOWN
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
            if (isKeyDown) onKeyDown(keyCode, event) else onKeyUp(keyCode, event)
        } else super.dispatchKeyEvent(event)
    }


    /**
     * contentType 2 gives StreamFragment, 3 gives CategoryFragment, and any other value gives
     * CategoryRowsFragment.
     */
    private fun loadContentFragment(type: String, contentType: Int) {
        val fragment = when (contentType) {
            2 -> StreamFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putParcelable("model", null)
                }
            }

            3 -> CategoryFragment().apply {
                arguments = Bundle().apply {
                    if (type.isNotEmpty()) putString("type", type)
                }
            }

            else -> CategoryRowsFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }
        }

        currentFragment = fragment

        // Every branch commits the same way; the when yields only the three fragment types, so the
        // cast in the last branch always matches.
        when (fragment) {
            is StreamFragment -> replaceFragment(fragment)
            is CategoryRowsFragment -> replaceFragment(fragment)
            else -> replaceFragment(fragment as CategoryFragment)
        }
    }


    /**
     * Refreshes the time and date labels, then sets the toolbar for the current section number.
     * Sections 1 to 3 pass their dashboard view preference as contentType, so a StreamFragment
     * layout hides the app bar. Section 4 hides everything and leaves the color unchanged. Home
     * shows the app bar transparent, with an empty title on TV and tablet.
     */
    private fun updateHeaderForSection() {
        findViewById<TextView?>(R.id.tv_time)?.text = AppUtils.currentTime()
        findViewById<TextView?>(R.id.tv_date)?.text = AppUtils.currentDate()

        when (AppFlags.maxRetryCount) {
            1 -> updateToolbar(
                getString(R.string.movies),
                View.VISIBLE,
                View.VISIBLE,
                AppUtils.primaryColor(this),
                PrefsHolder.prefs?.getInt(
                    "movieDashboardContentView",
                    2
                ) ?: 1
            )

            2 -> updateToolbar(
                getString(R.string.series),
                View.VISIBLE,
                View.VISIBLE,
                AppUtils.primaryColor(this),
                PrefsHolder.prefs?.getInt(
                    "seriesDashboardContentView",
                    2
                ) ?: 1
            )

            3 -> updateToolbar(
                getString(R.string.live),
                View.VISIBLE,
                View.VISIBLE,
                AppUtils.primaryColor(this),
                PrefsHolder.prefs?.getInt("liveDashboardView", 2) ?: 1
            )

            4 -> updateToolbar("", View.GONE, View.GONE, null, 0)
            5 -> updateToolbar(
                getString(R.string.playlist),
                View.VISIBLE,
                View.VISIBLE,
                AppUtils.primaryColor(this),
                0
            )

            else -> updateToolbar(
                when {
                    AppUtils.isTelevision(this) || AppUtils.isTablet(this) -> ""
                    else -> getString(R.string.home)
                },
                View.GONE,
                View.VISIBLE,
                ContextCompat.getColor(this, R.color.transparent),
                0
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1010 is handled here, and only a RESULT_OK result reaches currentFragment;
        // a 1010 result with any other code is dropped. Other request codes go to super.
        if (requestCode == 1010) {
            if (resultCode == RESULT_OK)
                currentFragment?.onActivityResult(requestCode, resultCode, data)
        } else super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * An open drawer is closed first. Otherwise any section other than home goes back to home,
     * because setting 0 makes resumeCurrentSection pick showHomeSection; on home the exit dialog
     * is shown.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout?>(R.id.drawer)
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
            return
        }

        if (AppFlags.maxRetryCount != 0) {
            AppFlags.maxRetryCount = 0
            resumeCurrentSection()
        } else {
            DialogHelper.showExitDialog(this)
        }
    }

    /** Opens the side drawer, as the menu icon does; StreamFragment's drawer icon calls it. */
    fun openDrawer() {
        findViewById<DrawerLayout?>(R.id.drawer)?.openDrawer(GravityCompat.START)
    }

    /**
     * After closing, focus is pulled off the drawer and given to the home tab, so D-pad input does
     * not stay on the hidden drawer.
     */
    private fun closeDrawer() {
        findViewById<DrawerLayout?>(R.id.drawer)?.closeDrawer(GravityCompat.START)
        findViewById<DrawerLayout?>(R.id.drawer)?.clearFocus()
        findViewById<LinearLayout?>(R.id.ll_home)?.isFocusable = true
        findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
        findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
    }


    /**
     * Each tab re-runs its section only when that section is not already active, so tapping the
     * current tab does not rebuild its fragment or replay the icon pulse.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_menu -> {
                // The drawer also takes focus so it can be driven with D-pad keys.
                findViewById<DrawerLayout?>(R.id.drawer)?.openDrawer(GravityCompat.START)
                findViewById<DrawerLayout?>(R.id.drawer)?.isFocusable = true
                findViewById<DrawerLayout?>(R.id.drawer)?.requestFocus()
                findViewById<DrawerLayout?>(R.id.drawer)?.requestFocusFromTouch()
            }

            R.id.ll_home -> {
                if (AppFlags.maxRetryCount != 0) showHomeSection()
            }

            R.id.ll_movie -> {
                if (AppFlags.maxRetryCount != 1) showMovieSection()
            }

            R.id.ll_series -> {
                if (AppFlags.maxRetryCount != 2) showSeriesSection()
            }

            R.id.ll_live -> {
                if (AppFlags.maxRetryCount != 3) showLiveSection()
            }

            R.id.ll_more -> {
                if (AppFlags.maxRetryCount != 4) showMoreSection()
            }

            R.id.ivVpn -> {
                startActivity(Intent(this@DashboardActivity, VPNConnectActivity::class.java))
            }

            // The playlist section has no show method; this inlines the same steps with section
            // number 5 and a CategoryRowsFragment of type "playlist".
            R.id.ll_playlist -> {
                if (AppFlags.maxRetryCount != 5) {
                    AppFlags.maxRetryCount = 5

                    updateHeaderForSection()

                    setNavSelection(this, isPlaylist = true)

                    val fragment = CategoryRowsFragment().apply {
                        arguments = Bundle().apply {
                            putString("type", "playlist")
                        }
                    }

                    currentFragment = fragment

                    replaceFragment(fragment)

                    findViewById<ImageView?>(R.id.iv_playlist)?.animateIcon(animationDuration)
                }
            }


            // Sorting is not offered on home. The section number picks the preference key, with
            // section 4 falling back to "movie_category". DashboardFragmentRefresher receives the
            // activity for use once the dialog's choice is made.
            R.id.iv_sort -> {
                if (AppFlags.maxRetryCount != 0) {

                    val sortKey = when (AppFlags.maxRetryCount) {
                        1 -> "movie_category"
                        2 -> "series_category"
                        3 -> "live_category"
                        5 -> "playlist_category"
                        else -> "movie_category"
                    }
                    DialogHelper.showSortDialog(this, sortKey, DashboardFragmentRefresher(this))

                }
            }

            R.id.iv_search -> {
                // A tap opens search only if more than 1000 ms have passed since the previous tap.
                // The time is stored on every tap, ignored ones included, so taps at 1500, 2000
                // and 2800 ms open search once and then ignore the later two (500 ms and 800 ms
                // apart).
                if (SystemClock.elapsedRealtime() - lastSearchClickTime > 1000) {
                    val intent = Intent(this, StreamActivity::class.java).apply {
                        // Search runs over an "all" category with id "-1"; series and live keep
                        // their type, and every other section searches movies.
                        val categoryModel = CategoryModel().apply {
                            this.categoryName = getString(R.string.all)
                            this.categoryId = "-1"
                            this.categoryType = when (AppFlags.maxRetryCount) {
                                2 -> "series"; 3 -> "live"; else -> "movie"
                            }
                        }

                        action = "action_search"
                        putExtra("type", categoryModel.categoryType)
                        putExtra("model", categoryModel)
                    }
                    startActivity(intent)
                }
                lastSearchClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Any configuration change that reaches this callback replaces the activity with a fresh
     * instance. The section comes back because the new onCreate reads AppFlags.maxRetryCount
     * through resumeCurrentSection.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        finish()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen and theme flags are set before setContentView, so the layout is inflated
        // with them in place.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        ThemeHelper.applyTheme(this)

        applyImmersiveMode()
        setContentView(R.layout.content_new_dashboard)

        // The user is sent to login when the stored username, password or url is empty; the three
        // checks are nested, so the later values are read only when the earlier ones are present.
        val userName = AppPreferences.prefs?.getString("username", "") ?: ""
        if (userName.isNotEmpty()) {
            val password = AppPreferences.prefs?.getString("password", "") ?: ""
            if (password.isNotEmpty()) {
                val url = AppPreferences.prefs?.getString("url", "") ?: ""
                if (url.isEmpty()) {
                    AppUtils.navigateToLogin(this)
                }
            } else AppUtils.navigateToLogin(this)
        } else AppUtils.navigateToLogin(this)

        /* Cast Init */
        if (!AppUtils.isTelevision(this)) {
            // Cast setup is skipped on TV, and any failure is only logged, so castContext stays
            // null on those paths. CastButtonFactory links the route button, when the layout has
            // one, to available cast devices.
            try {
                castContext = CastContext.getSharedInstance(this)
                val mediaRouteButton =
                    findViewById<MediaRouteButton?>(R.id.media_route_button)
                mediaRouteButton?.let {
                    CastButtonFactory.setUpMediaRouteButton(
                        applicationContext,
                        it
                    )
                }
                castContext = CastContext.getSharedInstance(this)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("df", "" + ex.toString())
            }
        }

        findViewById<ImageView?>(R.id.iv_menu)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_movie)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_live)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_search)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_series)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_more)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_playlist)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.ivVpn)?.setOnClickListener(this)

        val username = AppPreferences.prefs?.getString("username", "") ?: ""
        if (username.isEmpty()) AppUtils.navigateToLogin(this)

        // The section is restored only after the click listeners are set, so the restored fragment
        // and tab state can be changed at once.
        resumeCurrentSection()

        /*drawer fragment*/
        if (!AppUtils.isTelevision(this)) {
            // On non-TV devices a ProfileFragment is placed in the drawer when the layout has
            // ll_drawer. Because this runs after resumeCurrentSection, ProfileFragment.instance
            // points at this drawer copy even when the more section was just shown, and it is set
            // even when ll_drawer is missing.
            val headerFragment = ProfileFragment().apply {
                ProfileFragment.instance = this
            }
            if (findViewById<LinearLayout?>(R.id.ll_drawer) != null) {
                supportFragmentManager.commit {
                    add(R.id.ll_drawer, headerFragment)
                }
            }
        }

        // Initialize VPN connection manager with ConnectionStateListener
        vpnHelper = VpnConnectionManager(this, applicationContext, VPNConnectActivity.vpnModel).also {
            // With the activity as the state listener, connection changes arrive in
            // onConnectionStateChanged.
            it.stateListener = this
        }
    }

    /**
     * Consumes MENU key-up by returning true after moving focus to the home tab; other keys go to
     * super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
            true
        } else super.onKeyUp(keyCode, event)
    }


    override fun onPause() {
        super.onPause()

        //language
        val lang = PrefsHolder.prefs?.getString("language", "ar") ?: "ar"
        if (!lang.equals("en", ignoreCase = true)) {
            LocaleUtils.applyLanguage(this@DashboardActivity)
        }

        //cast remove listener
        try {
            // Removes the listener that onResume and onStart add; a failure is logged and does not
            // stop onPause.
            castContext?.sessionManager?.removeSessionManagerListener(
                mSessionManagerListener,
                CastSession::class.java
            )
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Log.e("df", "" + ex.toString())
        }

        // pause the VPN connection manager
        vpnHelper?.pause()

    }

    override fun onRestart() {
        super.onRestart()
        // A set isAdEnabled flag is cleared and the activity rebuilt once. The focus calls that
        // follow act on the views present before the recreation takes effect.
        if (AppFlags.isAdEnabled) {
            AppFlags.isAdEnabled = false

            // Recreate the activity
            recreate()

            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
        }
    }

    override fun onResume() {
        super.onResume()

        // The VPN icon starts hidden on every resume; onConnectionStateChanged passes later
        // connection states to VpnIconVisibilityTask.
        findViewById<ImageView?>(R.id.ivVpn)?.visibility = View.GONE

        // hideLiveTv swaps the live tab for the playlist tab. If live was showing, the screen
        // moves to home first so a hidden tab is never the selected one.
        if (PrefsHolder.prefs?.getBoolean(
                "hideLiveTv",
                false
            ) == true
        ) {
            // live tv is hidden
            if (AppFlags.maxRetryCount == 3) {
                showHomeSection()
            }

            findViewById<LinearLayout?>(R.id.ll_live)?.visibility =
                View.GONE
            findViewById<LinearLayout?>(R.id.ll_playlist)?.visibility =
                View.VISIBLE
        } else {
            // live tv is shown
            findViewById<LinearLayout?>(R.id.ll_live)?.visibility =
                View.VISIBLE
            findViewById<LinearLayout?>(R.id.ll_playlist)?.visibility =
                View.GONE
        }

        //apply language
        LocaleUtils.applyLanguage(this@DashboardActivity)

        val orientation = resources.configuration.orientation
        // On phones and tablets, portrait shows the menu icon, hides the more tab and shows the
        // system UI; home then reapplies the stored scroll state, and other sections get the
        // primary app bar color. Landscape does the reverse and clears the app bar color.
        if (!AppUtils.isTelevision(this)) {
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    findViewById<ImageView?>(R.id.iv_menu)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.ll_more)?.visibility = View.GONE
                    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    supportActionBar?.show()
                    if (AppFlags.maxRetryCount == 0) {
                        applyImmersiveMode()
                        updateAppBarForScroll(scrollY) // using the stored scroll value
                    } else findViewById<ConstraintLayout?>(R.id.appbarMain)
                        ?.setBackgroundColor(AppUtils.primaryColor(this))
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    supportActionBar?.hide()
                    findViewById<ConstraintLayout?>(R.id.appbarMain)
                        ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<ImageView?>(R.id.iv_menu)?.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.ll_more)?.visibility = View.VISIBLE
                }

                else -> {}
            }
        }

        //for TV & tablet
        if (AppUtils.isTelevision(this) || AppUtils.isTablet(this)) {
            // TV and tablet hide the menu icon and move focus to the tab of the current section;
            // playlist and home both focus the home tab. For phones the else branch runs after the
            // orientation block, so the menu icon ends up visible in both orientations.
            findViewById<ImageView?>(R.id.iv_menu)?.visibility = View.GONE

            when (AppFlags.maxRetryCount) {
                1 -> {
                    findViewById<LinearLayout?>(R.id.ll_movie)?.requestFocus()
                }

                2 -> {
                    findViewById<LinearLayout?>(R.id.ll_series)?.requestFocus()
                }

                3 -> {
                    findViewById<LinearLayout?>(R.id.ll_live)?.requestFocus()
                }

                4 -> {
                    findViewById<LinearLayout?>(R.id.ll_more)?.requestFocus()
                }

                else -> {
                    findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
                    findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
                }
            }
        } else {
            findViewById<ImageView?>(R.id.iv_menu)?.visibility = View.VISIBLE
        }

        /*cast start*/
        try {
            // On non-TV devices the session listener is added again, and castSession is filled
            // from the current session when none has been seen yet. Any failure is only printed.
            if (!AppUtils.isTelevision(this)) {
                castContext?.sessionManager?.addSessionManagerListener(
                    mSessionManagerListener,
                    CastSession::class.java
                )

                if (castSession == null) {
                    castSession = CastContext.getSharedInstance(this).sessionManager.currentCastSession
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // resume the VPN connection manager
        vpnHelper?.resume()
    }


    /*Cast Start*/
    private var castSession: CastSession? = null
    /**
     * One listener instance is shared by onStart, onResume, onPause and onStop, so each add and
     * remove refers to the same object.
     */
    private val mSessionManagerListener: SessionManagerListener<CastSession> =
        SessionManagerListenerImpl()

    override fun onStart() {
        // Registers with the shared CastContext before super.onStart; a failure, for example when
        // cast is unavailable, is only logged.
        try {
            CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(
                mSessionManagerListener,
                CastSession::class.java
            )
        } catch (e: java.lang.Exception) {
            Log.e("df", "" + e.toString())
        }

        super.onStart()
    }

    override fun onStop() {
        // Removes the cast listener and then detaches vpnHelper from the VpnStatus state and
        // byte-count listeners before super.onStop.
        try {
            CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(
                mSessionManagerListener,
                CastSession::class.java
            )
        } catch (e: java.lang.Exception) {
            Log.e("df", "" + e.toString())
        }

        // Unregister the VPN connection manager from the VPN status listeners
        vpnHelper?.let {
            VpnStatus.removeStateListener(it)
            VpnStatus.removeByteCountListener(it)
        }

        super.onStop()

    }

    /**
     * Keeps castSession in step with the cast framework. A started or resumed session is stored,
     * and an ended one clears the field only when it is the same object. Each of these refreshes
     * the options menu, and the other callbacks take no action.
     */
    private inner class SessionManagerListenerImpl : SessionManagerListener<CastSession> {
        override fun onSessionEnded(session: CastSession, error: Int) {
            if (session === castSession) {
                castSession = null
            }
            invalidateOptionsMenu()
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            castSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            castSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
        }

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
        }
    }

    /*Cast End*/

    // Implement ConnectionStateListener interface
    override fun onConnectionStateChanged(isConnected: Boolean) {
        // runOnUiThread runs the task at once on the main thread and posts it otherwise, so state
        // changes from any thread reach the VPN icon safely.
        runOnUiThread(VpnIconVisibilityTask(this, isConnected))
    }
}
