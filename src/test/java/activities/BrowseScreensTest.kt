/*
 * Robolectric tests that drive the browsing screens against a local IPTV server: dashboard,
 * category and stream lists, movie and series details, EPG guide, playlists, parental lock and
 * profile menu. Before each test, the movie and live caches are reset and the catalogue is logged
 * in and stored in the app database; after each test, the server is closed. Each test builds
 * activities with Robolectric and taps views, then uses awaitMain with a condition to wait for
 * asynchronous loads. It then asserts on adapters, the database helpers and the PrefsHolder
 * preferences.
 */
package activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiClient
import app.core.ApiService
import app.core.SeriesCallback
import app.cache.LiveCache
import app.cache.MovieCache
import app.callbacks.ContentCallback
import app.core.AppFlags
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import app.ui.CategoryFragment
import app.ui.CategoryRowsFragment
import app.ui.EpgFragment
import app.ui.HomeFragment
import app.ui.ProfileFragment
import app.ui.StreamFragment
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import testsupport.row
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {
    /**
     * A getter, so every use reads the current test's application rather than a value captured
     * once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created in importCatalogue before each test body runs, and closed in stop after it.
     */
    private lateinit var server: IptvStandIn

    /** Logs in as test/test123 and stores the catalogue as ImportActivity does. */
    @Before
    fun importCatalogue() {
        server = IptvStandIn()
        // Clears the in-memory movie and live lists so no earlier list leaks into this test, and
        // sets AppFlags.maxRetryCount back to 5.
        MovieCache.items = null; LiveCache.items = null; AppFlags.maxRetryCount = 5
        server.logInAndStoreCatalogue(app)
    }

    @After
    fun stop() = server.close()

    /**
     * Finds a stored movie by name in category id -1; first throws if no name matches, which fails
     * the test.
     */
    private fun movie(name: String) = DatabaseHelper2(app).loadStreams("-1", "movie", "movie").first { it.name == name }
    /** Series come through ImportActivity's SeriesCallback (backdrop_path arrives as an array). */
    private fun deepPlanet(): StreamDataModel {
        // Fetches the series list from the server with the same test credentials; execute() blocks
        // the test thread until the response arrives.
        val call = ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java).getActionData("test", "test123", "get_series")!!
        // Feeds the response straight into SeriesCallback. Only onStreamsLoaded acts, saving the
        // parsed series into the series table; categories and errors are ignored.
        SeriesCallback(object : ContentCallback {
            override fun onCategoriesLoaded(categories: ArrayList<CategoryModel>?, type: String) {}
            override fun onStreamsLoaded(streams: ArrayList<StreamDataModel>?, type: String) { DatabaseHelper2(app).insertStreams(streams, "series") }
            override fun onError(type: String) {}
        }, "get_series").onResponse(call, call.execute())
        // Later tests expect this series to have seasons 1 and 2.
        return DatabaseHelper2(app).loadStreams("series").first { it.name == "Deep Planet" }
    }
    /** Picks an item of the last shown androidx PopupMenu (its list sits in the newest window). */
    private fun choose(itemId: Int) {
        // A PopupMenu shows its list in its own window, outside the activity's view tree, so the
        // framework's private list of root views is read by reflection.
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST") val roots = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        // Depth-first search that returns the first ListView under this view, or null when there
        // is none.
        fun View.list(): android.widget.ListView? = this as? android.widget.ListView
            ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).list() } }
        // The newest root is taken as the popup's window; if it holds no list, !! fails the test.
        val list = roots.last().list()!!
        // The position is found by menu item id rather than by title, so the shown text does not
        // matter.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        // Clicks that position with no row view, passing the adapter's id for it.
        list.performItemClick(null, position, list.adapter.getItemId(position))
    }
    /**
     * Opens StreamActivity for one category of one type; only the id and type of the CategoryModel
     * extra are set.
     */
    private fun streamScreen(id: String, type: String) = Robolectric.buildActivity(StreamActivity::class.java, Intent(app, StreamActivity::class.java)
        .putExtra("model", CategoryModel().apply { categoryId = id; categoryType = type })).setup().get()

    @Test
    fun theDashboardOpensOnHomeWithRecentlyAddedMovies() {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // already current.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertTrue(dashboard.currentFragment is HomeFragment)
        val recent = dashboard.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)
        // The recent movies arrive asynchronously; counting before they land would see zero.
        awaitMain { (recent.adapter?.itemCount ?: 0) > 0 }
        assertEquals(3, recent.adapter!!.itemCount)
    }

    @Test
    fun aCategoryListsItsStreams() {
        // Category 10 must list exactly these two movies; comparing sets leaves their order
        // unchecked.
        val action = CategoryModel().apply { categoryId = "10"; categoryName = "Action"; categoryType = "movie" }
        val screen = Robolectric.buildActivity(StreamActivity::class.java,
            Intent(app, StreamActivity::class.java).putExtra("model", action)).setup().get()
        awaitMain { (screen.listAdapter?.itemCount ?: 0) > 0 }
        assertEquals(setOf("The Long Run", "Night Chase"), screen.streamList!!.map { it.name }.toSet())
    }

    @Test
    fun aMovieDetailShowsItsInfoAndAddsAFavourite() {
        // Taken from category 10, the one that lists The Long Run.
        val movie = DatabaseHelper2(app).loadStreams("10", "movie", "movie").first { it.name == "The Long Run" }
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java,
            Intent(app, MovieDetailActivity::class.java).putExtra("type", "movie").putExtra("model", movie)).setup().get()
        val director = detail.findViewById<TextView>(R.id.tv_director)
        // The director is filled in only after the movie info loads, so an empty text means not
        // loaded yet.
        awaitMain { director.text.isNotEmpty() }
        assertEquals("Ana Ruiz", director.text.toString())

        // The movie starts as not a favourite, so the tap below is what adds it.
        assertFalse(DatabaseHelper2(app).exists(movie, "favourite"))
        detail.findViewById<View>(R.id.ll_heart_favourite).tap()
        // Waits for the activity's flag, then checks that the database row exists.
        awaitMain { detail.isFavourite }
        assertTrue(DatabaseHelper2(app).exists(movie, "favourite"))
    }

    @Test
    fun aSeriesShowsItsSeasonsAndTheFirstSeasonsEpisodes() {
        val series = deepPlanet()
        val detail = Robolectric.buildActivity(SeriesDetailActivity::class.java,
            Intent(app, SeriesDetailActivity::class.java).putExtra("type", "series").putExtra("model", series)).setup().get()
        // Once episodes are shown, the season numbers have been set.
        awaitMain { detail.currentEpisodes.isNotEmpty() }
        assertEquals(listOf(1, 2), detail.seasonNumbers)
        // The first shown season has two episodes in the list.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun theEpgGuideShowsAProgrammeOfAFavouriteChannel() {
        // News One from live category 1 is saved as a favourite, so the guide has a channel to
        // show.
        val news = DatabaseHelper2(app).loadStreams("1", "live", "live").first { it.name == "News One" }
        DatabaseHelper2(app).insertStreams(arrayListOf(news), "favourite", false)
        // A bare FragmentActivity hosts the guide, so no dashboard code is involved.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val guide = EpgFragment()
        // commitNow attaches the fragment synchronously, before the wait begins.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, guide).commitNow()
        awaitMain { guide.epgData!!.isNotEmpty() }
        // The guide's first entry must hold at least one programme.
        assertTrue(guide.epgData!!.values.first().isNotEmpty())
    }

    @Test
    fun theMoviesTabShowsCategoryCountsWithTheSpecialCategories() {
        val db = DatabaseHelper2(app)
        // One favourite, one recently added movie and a new uncategorised movie, Loose Reel, are
        // added so that the counts checked below change.
        db.insertStreams(arrayListOf(movie("Laugh Lines")), "favourite")
        db.insertStreams(arrayListOf(movie("Night Chase")), "recent_added_movie")
        db.insertStreams(arrayListOf(StreamDataModel().apply { name = "Loose Reel"; streamId = "2009"; streamType = "movie" }), "movie")
        // Set before the dashboard is built.
        PrefsHolder.editor!!.putInt("movieDashboardContentView", 3).commit()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.ll_movie).tap()
        val tab = dashboard.currentFragment as CategoryFragment
        awaitMain { !tab.categories.isNullOrEmpty() }
        // Order and counts are both fixed. For example, -1 counts 4, the three served movies (see
        // searchNarrowsTheStreamList) plus Loose Reel. Category 10 counts its 2 movies and 11
        // counts 1.
        assertEquals(listOf("-1" to 4, "-4" to 1, "-3" to 1, "10" to 2, "11" to 1, "-2" to 1), tab.categories!!.map { it.categoryId to it.count })
        // The first row is category -1, so its count text reads "4".
        assertEquals("4", dashboard.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.tv_count).text.toString())
    }

    @Test
    fun anEmptyLiveCategoryClearsTheChannelsAndShowsNoData() {
        // With counts hidden, a category with no channels is listed too.
        PrefsHolder.editor!!.putBoolean("hideItemCounts", true).commit()
        // Live category 3 has no channels; it is listed only because counts are hidden.
        DatabaseHelper2(app).insertCategories(arrayListOf(CategoryModel().apply { categoryId = "3"; categoryName = "Empty"; categoryType = "live" }), "live", false)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.ll_live).tap()
        val tab = dashboard.currentFragment as StreamFragment
        // Waits until channels are shown, so that the empty category's effect is visible.
        awaitMain { (tab.gridAdapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, tab.binding.progressBar.visibility)
        // Finds category 3's row by its index in the fragment's list and taps its outer layout.
        tab.binding.rvCategories!!.row(tab.categories.indexOfFirst { it.categoryId == "3" }).findViewById<View>(R.id.ll_outer).tap()
        // Picking the empty category must clear the grid rather than keep the previous channels.
        awaitMain { tab.gridAdapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, tab.binding.noDataLayout.visibility)
    }

    @Test
    fun searchNarrowsTheStreamList() {
        // The all-movies list starts with three movies.
        val screen = streamScreen("-1", "movie")
        awaitMain { (screen.listAdapter?.itemCount ?: 0) == 3 }
        screen.findViewById<View>(R.id.ivSearch).tap()
        screen.findViewById<EditText>(R.id.et_searchText).setText("night")
        // Advances the main looper's clock by two seconds so any delayed search work posted there
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        awaitMain { screen.listAdapter!!.itemCount == 1 }
        // The lowercase query "night" leaves only Night Chase, so matching ignores case.
        assertEquals("Night Chase", screen.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun eachSortOrderOrdersTheLiveList() {
        val screen = streamScreen("-1", "live")
        // Waits until all four live channels are loaded before sorting.
        awaitMain { screen.streamList?.size == 4 }
        // Each pair is a sort button and the name order it must produce. For example, A to Z gives
        // Music Box first and Z to A reverses it. Channel descending is the exact reverse of
        // channel ascending and matches top added.
        for ((button, order) in listOf(
            R.id.rb_top_added to "Music Box,Sports Live,News Two,News One", R.id.rb_atoz to "Music Box,News One,News Two,Sports Live",
            R.id.rb_ztoa to "Sports Live,News Two,News One,Music Box", R.id.rb_channel_asc to "News One,News Two,Sports Live,Music Box",
            R.id.rb_channel_desc to "Music Box,Sports Live,News Two,News One")) {
            screen.findViewById<View>(R.id.iv_sort).tap()
            // Checks the option in the latest sort dialog and confirms it.
            ShadowDialog.getLatestDialog().apply { findViewById<android.widget.RadioButton>(button).isChecked = true; findViewById<Button>(R.id.btn_positive).tap() }
            awaitMain { screen.streamList!!.joinToString(",") { it.name!! } == order }
        }
        // The last choice, channel descending, is saved as LiveSort "5".
        assertEquals("5", PrefsHolder.prefs!!.getString("LiveSort", "0"))
    }

    @Test
    fun aFavouriteTurnedOnAndOffShowsInTheFavouritesCategory() {
        val movie = movie("Night Chase")
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java,
            Intent(app, MovieDetailActivity::class.java).putExtra("type", "movie").putExtra("model", movie)).setup().get()
        detail.findViewById<View>(R.id.ll_heart_favourite).tap()
        awaitMain { detail.isFavourite }
        // Category -3 lists favourite movies; a new screen is opened so the list is read fresh.
        val favourites = streamScreen("-3", "movie")
        // Waits only for the list to exist, then checks its contents exactly.
        awaitMain { favourites.streamList != null }
        assertEquals(listOf("Night Chase"), favourites.streamList!!.map { it.name })
        // A second tap on the heart removes the favourite, so a fresh -3 screen must be empty.
        detail.findViewById<View>(R.id.ll_heart_favourite).tap()
        awaitMain { !detail.isFavourite }
        val after = streamScreen("-3", "movie")
        awaitMain { after.streamList != null }
        assertTrue(after.streamList!!.isEmpty())
    }

    @Test
    fun aPlaylistOnTheHomeScreenIsRenamedAndDeleted() {
        val db = DatabaseHelper2(app)
        // Playlist 77, "Kids", holds Laugh Lines, so the home screen shows one playlist row.
        db.insertCategories(arrayListOf(CategoryModel().apply { categoryId = "77"; categoryName = "Kids"; categoryType = "movie" }), "playlist_category", false)
        db.insertStreams(arrayListOf(movie("Laugh Lines").apply { playlistId = "77" }), "playlist")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val playlists = dashboard.findViewById<RecyclerView>(R.id.recyclerViewMoviefav)
        awaitMain { (playlists.adapter?.itemCount ?: 0) == 1 }
        playlists.row(0).findViewById<View>(R.id.ivRename).tap()
        // Types the new name into the rename dialog and confirms it.
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.et_rename_playlist).setText("Family"); findViewById<Button>(R.id.btn_positive).tap() }
        // The rename is checked in the database, where the only playlist must now be named Family.
        awaitMain { db.getCategories("playlist_category", null, false).map { it.categoryName } == listOf("Family") }
        // Delete asks for confirmation in an AlertDialog, whose positive button is tapped next.
        playlists.row(0).findViewById<View>(R.id.ivDelete).tap()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).tap()
        awaitMain { db.getCategories("playlist_category", null, false).isEmpty() }
    }

    @Test
    fun aLockedCategoryRefusesAWrongParentalPassword() {
        // Saves parental password 1234 and the movie category 10 entry that the locked category
        // needs.
        ParentalPasswordDb(app).apply { savePassword(CategoryModel().apply { password = "1234" }, true)
            saveCategory(CategoryModel().apply { categoryId = "10"; categoryType = "movie" }, false) }
        val screen = streamScreen("10", "movie")
        awaitMain { (screen.listAdapter?.itemCount ?: 0) == 2 }
        screen.findViewById<RecyclerView>(R.id.recyclerView).row(0).tap()
        val dialog = ShadowDialog.getLatestDialog()
        // 9999 is not the saved password.
        dialog.findViewById<EditText>(R.id.etPwd).setText("9999")
        dialog.findViewById<Button>(R.id.btn_positive).tap()
        // A wrong password keeps the dialog open and starts no activity.
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** In landscape the profile menu is the bar's More tab (in portrait it sits in the drawer). */
    @Test
    @Config(qualifiers = "+land")
    fun theProfileMenuOpensItsScreensAndLogsOut() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.ll_more).tap()
        val profile = dashboard.currentFragment as ProfileFragment
        // Waits until the fragment has built its view.
        awaitMain { profile.view != null }
        val menu = profile.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Finds the menu row whose label equals the given string resource and taps its outer
        // layout; first fails the test if no row matches.
        fun open(label: Int) = (0 until menu.adapter!!.itemCount).asSequence().map { menu.row(it) }
            .first { it.findViewById<TextView>(R.id.text).text == dashboard.getString(label) }.findViewById<View>(R.id.rlOuter).tap()
        open(R.string.settings)
        assertEquals(SettingActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        open(R.string.logout)
        // Confirms the logout dialog with its yes button.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).tap()
        assertEquals("com.velbevel.devplayer.activities.WelcomeActivity", shadowOf(dashboard).nextStartedActivity.component!!.className)
        // The default true means a missing userLogin key also fails this check.
        assertFalse(PrefsHolder.prefs!!.getBoolean("userLogin", true))
    }

    @Test
    fun theLongPressMenuFillsAndEmptiesAPlaylistAndDeletesARecentWatch() {
        val db = DatabaseHelper2(app)
        // Playlist 77 starts empty, so the movie added below is its only item.
        db.insertCategories(arrayListOf(CategoryModel().apply { categoryId = "77"; categoryName = "Kids"; categoryType = "movie" }), "playlist_category", false)
        val screen = streamScreen("10", "movie")
        awaitMain { (screen.listAdapter?.itemCount ?: 0) == 2 }
        val row = screen.findViewById<RecyclerView>(R.id.recyclerView).row(0)
        val name = row.findViewById<TextView>(R.id.tv_title).text.toString()
        // The long press opens a PopupMenu, from which choose picks an item by id.
        row.performLongClick()
        choose(R.id.add_to_playlist)
        // Taps the first playlist in the dialog, which is Kids.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.playlist_recyclerView).row(0).findViewById<View>(R.id.tv_title).tap()
        // The long-pressed movie, matched by its shown title, must be the playlist's only item.
        awaitMain { db.loadStreams("77", "playlist", "playlist").map { it.name } == listOf(name) }

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val playlists = dashboard.findViewById<RecyclerView>(R.id.recyclerViewMoviefav)
        awaitMain { (playlists.adapter?.itemCount ?: 0) == 1 }
        // Each playlist row holds its own RecyclerView; the first movie inside it is long-pressed.
        playlists.row(0).findViewById<RecyclerView>(R.id.recyclerView).row(0).performLongClick()
        choose(R.id.remove_from_playlist)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).tap()
        awaitMain { db.loadStreams("77", "playlist", "playlist").isEmpty() }

        // Saving a stream record puts Laugh Lines into the movie records shown under category -4.
        DatabaseHelper(app).saveStreamRecord(movie("Laugh Lines"), "movie")
        val recent = streamScreen("-4", "movie")
        awaitMain { (recent.listAdapter?.itemCount ?: 0) == 1 }
        recent.findViewById<RecyclerView>(R.id.recyclerView).row(0).performLongClick()
        choose(R.id.delete)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).tap()
        // Deleting from -4 removes the record, so no movie records remain.
        awaitMain { DatabaseHelper(app).getStreamsForType("movie").isEmpty() }
    }

    @Test
    fun theViewSwitchCyclesLiveChannelsThroughGridEpgListAndNameList() {
        val screen = streamScreen("1", "live")
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { list.adapter != null }
        // Four passes; each records the adapter class and the first row's holder class, then taps
        // iv_type.
        val seen = (1..4).map {
            // row(0) is called on the list before its first holder is looked up.
            val kind = list.adapter!!::class.simpleName + "/" + list.run { row(0); findViewHolderForAdapterPosition(0)!!::class.simpleName }
            screen.findViewById<View>(R.id.iv_type).tap()
            kind
        }
        // The fourth entry equals the first: three views, then back to the channel list.
        assertEquals(listOf("ChannelListAdapter/ViewHolder", "StreamAdapter/LiveStreamViewHolder", "StreamAdapter/StreamNameViewHolder", "ChannelListAdapter/ViewHolder"), seen)
    }

    @Test
    fun liveRowsShowTheProgrammeAiringNowWithItsProgress() {
        // Set to false before the screens are built.
        PrefsHolder.editor!!.putBoolean("external_epg", false).commit()
        // The row must show one of these titles whatever the current time.
        val titles = setOf("Night News", "Morning Report", "Business Today", "Midday News", "World Desk", "Evening News", "Late Debate")
        // Checks live item types 1 and 2 in turn, each on a newly built screen.
        for (type in listOf(1, 2)) {
            PrefsHolder.editor!!.putInt("liveItemType", type).commit()
            val list = streamScreen("1", "live").findViewById<RecyclerView>(R.id.recyclerView)
            awaitMain { list.adapter != null }
            val row = list.row(0)
            awaitMain { row.findViewById<TextView>(R.id.textViewCurrentProgramName).text.toString() in titles }
            // Progress above zero shows that part of the programme has already aired.
            assertTrue(row.findViewById<android.widget.ProgressBar>(R.id.progressTimeLine).progress > 0)
        }
    }

    @Test
    fun aMovieDetailPlaysItsTrailerAndOpensARelatedMovie() {
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java, Intent(app, MovieDetailActivity::class.java)
            .putExtra("type", "movie").putExtra("model", movie("The Long Run"))).setup().get()
        val director = detail.findViewById<TextView>(R.id.tv_director)
        awaitMain { director.text.isNotEmpty() }
        // The trailer tap starts the YouTube player activity, carrying the key in the
        // "youtube_trailer" extra.
        detail.findViewById<View>(R.id.ll_watch_tailler).tap()
        val trailer = shadowOf(detail).nextStartedActivity
        assertEquals(YouTubePlayerActivity::class.java.name, trailer.component!!.className)
        assertEquals("dQw4w9WgXcQ", trailer.getStringExtra("youtube_trailer"))
        val related = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one related movie is listed.
        assertEquals(1, related.adapter!!.itemCount)
        related.row(0).tap()
        // The tap reloads this same activity with the related movie, so the director changes and
        // currentModel becomes Night Chase.
        awaitMain { director.text.toString() == "Ben Ortiz" }
        assertEquals("Night Chase", detail.currentModel!!.name)
    }

    @Test
    fun aSeriesResumesAtTheLastWatchedEpisodeAndThePickerSwitchesSeason() {
        // Marks episode 40104 of season 2 as last watched, so the detail should open on season 2.
        val series = deepPlanet().apply { episodeId = 40104; seasonNumber = 2 }
        DatabaseHelper(app).saveStreamRecord(series, "series")
        val detail = Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent(app, SeriesDetailActivity::class.java)
            .putExtra("type", "series").putExtra("model", series)).setup().get()
        awaitMain { detail.currentEpisodes.isNotEmpty() }
        // Both shown episodes come from season 2, the resumed season.
        assertEquals(listOf(2, 2), detail.currentEpisodes.map { it.seasonNumber })
        assertTrue(detail.findViewById<TextView>(R.id.tvCurrentEpisodeName).text.contains("The Trench"))
        detail.findViewById<View>(R.id.ll_season_title).tap()
        val picker = ShadowDialog.getLatestDialog()
        // Picking the first season row closes the picker and switches to season 1's episodes and
        // first episode.
        picker.findViewById<RecyclerView>(R.id.recyclerView).row(0).tap()
        assertFalse(picker.isShowing)
        assertEquals(listOf(1, 1), detail.currentEpisodes.map { it.seasonNumber })
        assertEquals(1, detail.selectedEpisode!!.seasonNumber)
        assertTrue(detail.findViewById<TextView>(R.id.tvCurrentEpisodeName).text.contains("Sunlit Zone"))
    }

    @Test
    fun thePlaylistSectionSurvivesAResumeWhenLiveTvIsHidden() {
        // hideLiveTv is set before the dashboard is built.
        PrefsHolder.editor!!.putBoolean("hideLiveTv", true).commit()
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val dashboard = controller.get()
        dashboard.findViewById<View>(R.id.ll_playlist).tap()
        assertTrue(dashboard.currentFragment is CategoryRowsFragment)
        // The user leaves the dashboard and comes back.
        controller.pause().stop().restart().start().resume()
        // After the cycle, the playlist fragment must still be current rather than the
        // HomeFragment the dashboard first opens on.
        assertTrue(dashboard.currentFragment is CategoryRowsFragment)
    }
}
