/*
 * Exercises stream, category, favourite, playlist, recent-watch, parental and external-player
 * storage against Robolectric's SQLite. It goes through StreamDao, DatabaseHelper2,
 * DatabaseHelper, ParentalPasswordDb and BackupDatabaseHelper. Before each test, catalogue sets
 * userId to 1, clears MovieCache.items and seeds the data: categories c1 and c2 (movie) and l1
 * (live), the movies Beta, alpha and Gamma, and one live stream. The DAO reads use pseudo-category
 * ids: -1 for all, -2 for uncategorised, -3 for favourites and -4 for recent. Several tests change
 * preferences such as userId or the sort codes partway through, and the reads that follow depend
 * on the current values, so the order of writes and reads matters.
 */
package app.query

import android.content.ContentValues
import android.os.Looper
import app.cache.MovieCache
import app.database.StreamDao
import app.velbetor.ParentalControlCategoryLoader
import app.velbetor.VelbeTorViewModel
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One DAO instance serves every read in a test. The view models under test are given this same
     * instance.
     */
    private val dao = StreamDao()

    /**
     * streamId is derived from the name, so "Beta" becomes "id-Beta". added and num drive the
     * sort-code expectations below.
     */
    private fun stream(name: String, category: String?, added: String, num: Int, type: String = "movie") = StreamDataModel().apply {
        this.name = name; categoryId = category; this.added = added; this.num = num; streamType = type; streamId = "id-$name"
    }

    private fun category(id: String, name: String) = CategoryModel().apply { categoryId = id; categoryName = name }

    private fun pref(key: String, value: String) = PrefsHolder.editor!!.putString(key, value).commit()

    private fun names(list: List<StreamDataModel>) = list.map { it.name }

    @Before
    fun catalogue() {
        // Favourites are stored per user under this preference, as the switch to "2" in the first
        // test shows.
        pref("userId", "1")
        // Cleared so that each test starts without a movie list cached by an earlier one.
        MovieCache.items = null
        val db = DatabaseHelper2(app)
        db.insertCategories(arrayListOf(category("c1", "Action"), category("c2", "Drama")), "movie", false)
        db.insertCategories(arrayListOf(category("l1", "News")), "live", false)
        // Gamma has no category. It is expected to be read back under the uncategorised id -2.
        db.insertStreams(arrayListOf(stream("Beta", "c1", "300", 10), stream("alpha", "c1", "100", 2), stream("Gamma", null, "200", 1)), "movie", false)
        db.insertStreams(arrayListOf(stream("BBC", "l1", "1", 1, "live")), "live", false)
    }

    @Test
    fun streamsAndCategoriesAreReadPerTypeAndFavouritesPerUser() = runBlocking {
        assertEquals(listOf("c1", "c2"), dao.getCategories("movie", "movie").map { it.categoryId })
        assertEquals(listOf("l1"), dao.getCategories("live", "live").map { it.categoryId })
        assertEquals(setOf("Beta", "alpha"), names(dao.queryStreams("c1", "movie", "movie")).toSet())
        // "-1" stands for every category of the type. Here that is the single live stream.
        assertEquals(listOf("BBC"), names(dao.queryStreams("-1", "live", "live")))
        // A stream without a category is stored as uncategorised (-2)
        assertEquals(listOf("Gamma"), names(dao.queryStreams("-2", "movie", "movie")))

        val helper = DatabaseHelper2(app)
        val beta = dao.queryStreams("c1", "movie", "movie").first { it.name == "Beta" }
        // Inserting into "favourite" returns a positive value when a row was written.
        assertTrue(helper.insertStreams(arrayListOf(beta), "favourite", false) > 0)
        assertTrue(helper.exists(beta, "favourite"))
        assertEquals(listOf("Beta"), names(dao.queryStreams("-3", "favourite", "movie")))
        // Under user "2", user 1's favourite is invisible to both exists and countStreams.
        // Switching back to "1" makes it visible again.
        pref("userId", "2")
        assertFalse(helper.exists(beta, "favourite"))
        assertEquals(0, dao.countStreams("-3", "favourite", "movie"))
        pref("userId", "1")
        // Clears user 1's movie favourites, so exists turns false.
        DatabaseHelper(app).deleteFavourites("movie")
        assertFalse(helper.exists(beta, "favourite"))
    }

    @Test
    fun sortCodesOrderTheStreams() = runBlocking {
        // The seed data is Beta (added 300, num 10), alpha (added 100, num 2) and Gamma (added
        // 200, num 1). Codes 1 and 2 sort by added, newest first (300, 200, 100). Code 3 sorts by
        // added, oldest first. Code 4 sorts by num ascending (1, 2, 10). Code 5 sorts by num
        // descending (10, 2, 1).
        val expected = mapOf(
            "1" to listOf("Beta", "Gamma", "alpha"),
            "2" to listOf("Beta", "Gamma", "alpha"),
            "3" to listOf("alpha", "Gamma", "Beta"),
            "4" to listOf("Gamma", "alpha", "Beta"),
            "5" to listOf("Beta", "alpha", "Gamma"),
        )
        for ((code, order) in expected) {
            pref("VODSort", code)
            assertEquals("sort $code", order, names(dao.queryStreams("-1", "movie", "movie")))
        }
        // The limited read keeps its limit with the default sort code
        assertEquals(1, DatabaseHelper2(app).loadStreams("-1", "live", 1, "live").size)
    }

    @Test
    fun playlistsAreCreatedFilledAndDeleted() = runBlocking {
        val helper = DatabaseHelper2(app)
        val playlist = category("p1", "Weekend").apply { categoryType = "movie" }
        // A playlist is stored as a "playlist_category" row, and its items as "playlist" rows that
        // carry playlistId "p1".
        assertEquals(1L, helper.insertCategories(arrayListOf(playlist), "playlist_category", false))
        val item = stream("alpha", "c1", "100", 2).apply { playlistId = "p1" }
        assertTrue(helper.insertStreams(arrayListOf(item), "playlist", false) > 0)
        assertEquals(listOf("Weekend"), helper.getCategories("playlist_category", "movie", true).map { it.categoryName })
        // fetchFromDatabase is true while playlist p1 holds items.
        assertTrue(dao.fetchFromDatabase("p1", "playlist", "playlist"))

        val vm = VelbeTorViewModel(dao)
        vm.loadPlaylistCategories()
        // Runs the tasks queued on the main looper, so playlistCategories has a value before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("p1"), vm.playlistCategories.value!!.map { it.categoryId })

        // Deleting the playlist category also removes its items. After this, fetchFromDatabase
        // turns false.
        helper.deleteCategory("p1")
        assertFalse(dao.fetchFromDatabase("p1", "playlist", "playlist"))
        assertTrue(helper.getCategories("playlist_category", "movie", true).isEmpty())
    }

    @Test
    fun recentWatchesKeepResumePositions() = runBlocking {
        val recent = DatabaseHelper(app)
        // The resume position is given as the string "5000" and read back as the Long 5000.
        val movie = stream("alpha", "c1", "100", 2).apply { lastPosition = "5000" }
        assertFalse(recent.isStreamSaved(movie.streamId, "movie"))
        recent.saveStreamRecord(movie, "movie")
        assertTrue(recent.isStreamSaved(movie.streamId, "movie"))
        assertEquals(5000L, recent.getStreamPosition(movie.streamId))
        recent.saveStreamPosition(movie.streamId, 9000L)
        assertEquals(9000L, recent.getStreamPosition(movie.streamId))
        assertEquals(listOf("alpha"), names(dao.getRecentWatches("movie")))

        val episode = EpisodeSeasonModel().apply { id = 77; title = "Pilot"; playbackPosition = 1200L }
        recent.saveEpisodeRecord(episode)
        assertTrue(recent.isEpisodeSaved(77))
        assertEquals(1200L, recent.getEpisodePosition(77))
        // A position of 0 is stored like any other value and is not treated as "no record".
        recent.saveEpisodePosition(77, 0L)
        assertEquals(0L, recent.getEpisodePosition(77))

        // delete is given the table name, "recent_watch_movie", and not a stream type.
        recent.delete(movie.streamId, "recent_watch_movie")
        assertFalse(recent.isStreamSaved(movie.streamId, "movie"))
    }

    @Test
    fun parentalLockMarksCategoriesAndHidesTheirStreams() = runBlocking {
        val parental = ParentalPasswordDb(app)
        // With no password saved, getPassword returns "" and does not return null.
        assertEquals("", parental.getPassword(""))
        parental.savePassword(CategoryModel().apply { password = "1234" }, true)
        // The second save replaces the first, so only "4321" is returned.
        parental.savePassword(CategoryModel().apply { password = "4321" }, true)
        assertEquals("4321", parental.getPassword(""))
        parental.saveCategory(category("c1", "Action").apply { categoryType = "movie" }, false)
        // A lock applies to one category id and type: c1 as "movie" is locked, but c1 as "live"
        // and c2 as "movie" are not.
        assertTrue(parental.isParentalLocked("c1", "movie", false))
        assertFalse(parental.isParentalLocked("c1", "live", false))
        assertFalse(parental.isParentalLocked("c2", "movie", false))

        val vm = VelbeTorViewModel(dao)
        ParentalControlCategoryLoader(vm, "movie", "movie", false).load()
        // The loader includes c2, which holds no stream, and the uncategorised id -2. Only c1 is
        // flagged as locked.
        assertEquals(mapOf("c1" to true, "c2" to false, "-2" to false), vm.categories.value!!.associate { it.categoryId to it.locked })
        // With a password set, the cross-category lists leave out the locked category's streams
        assertEquals(listOf("Gamma"), names(dao.queryStreams("-1", "movie", "movie")))

        parental.clearPasswords()
        // Clearing the passwords brings back all three movies even though c1's lock row is still
        // saved.
        assertEquals(3, dao.queryStreams("-1", "movie", "movie").size)
    }

    @Test
    fun externalPlayersAreListedAndRemoved() {
        val players = BackupDatabaseHelper(app)
        val db = players.writableDatabase
        for ((name, pkg) in listOf("VLC" to "org.videolan.vlc", "MX" to "com.mxtech.videoplayer.ad")) {
            // Rows are written straight into the helper's table, using the appname and packagename
            // columns.
            db.insert(players.tableName, null, ContentValues().apply { put("appname", name); put("packagename", pkg) })
        }
        db.close()
        assertEquals(listOf("VLC", "MX"), players.getExternalPlayers().map { it.name })
        // Each call reports one affected row: the first removes a player by name, the second by
        // package name.
        assertEquals(1, players.removePlayer("VLC"))
        assertEquals(1, players.deleteByPackageName("com.mxtech.videoplayer.ad"))
        assertTrue(players.getExternalPlayers().isEmpty())
    }

    @Test
    fun categoryListAddsAllRecentFavouritesAndUncategorised() {
        // loadStreams("movie") returns all three movies. One is marked as a favourite and another
        // as recently watched.
        val all = DatabaseHelper2(app).loadStreams("movie")
        DatabaseHelper2(app).insertStreams(arrayListOf(all.first { it.name == "Beta" }), "favourite", false)
        DatabaseHelper(app).saveStreamRecord(all.first { it.name == "alpha" }, "movie")

        val vm = VelbeTorViewModel(dao)
        vm.loadCategories("movie", "Uncategorised", "Recent", "Favourites", "All")
        shadowOf(Looper.getMainLooper()).idle()
        // c2 holds no stream and is left out
        val result = vm.categories.value!!.map { it.categoryId to it.count }
        // In order, the expected counts are: all = 3, recent (-4) = 1 (alpha), favourites (-3) = 1
        // (Beta), c1 = 2 (Beta and alpha), and uncategorised (-2) = 1 (Gamma).
        assertEquals(listOf("-1" to 3, "-4" to 1, "-3" to 1, "c1" to 2, "-2" to 1), result)
    }

    @Test
    fun catchUpSeriesAndQuotedIdsReadTheirOwnColumns() = runBlocking {
        val db = DatabaseHelper2(app)
        // ARD has catch-up and a guide channel. CNN has catch-up but no guide channel. SKY has a
        // guide channel but catch-up is "0".
        db.insertStreams(arrayListOf(
            stream("ARD", "l1", "2", 2, "live").apply { catchup = "1"; epgChannelId = "ard" },
            stream("CNN", "l1", "3", 3, "live").apply { catchup = "1" },
            stream("SKY", "l1", "4", 4, "live").apply { catchup = "0"; epgChannelId = "sky" }), "live", false)
        // Catch-up lists hold only archived streams that have a guide channel, in all categories or one.
        pref("LiveSort", "2")
        assertEquals(listOf("ARD"), names(dao.queryStreams("-1", "tv_archive", "live")))
        assertEquals(listOf("ARD"), names(dao.queryStreams("l1", "tv_archive", "live")))
        assertEquals(1, dao.countStreams("-1", "tv_archive", "live"))
        // The result stays at ARD alone when LiveSort is changed from "2" to "0", so the catch-up
        // filter holds under both sort codes.
        pref("LiveSort", "0")
        assertEquals(listOf("ARD"), names(dao.queryStreams("-1", "tv_archive", "live")))
        // Series are "newest first" by last_modified, not by added.
        db.insertStreams(arrayListOf(stream("Old", "s1", "9", 1, "series").apply { lastModified = "1" },
            stream("New", "s1", "1", 2, "series").apply { lastModified = "5" }), "series", false)
        // Old was added later ("9") but modified earlier ("1"). New was added earlier ("1") but
        // modified later ("5"). So New coming first can only follow from last_modified.
        pref("SeriesSort", "1")
        assertEquals(listOf("New", "Old"), names(dao.queryStreams("s1", "series", "series")))
        // A quote in a category id stays inside the SQL text.
        db.insertStreams(arrayListOf(stream("Quoted", "it's", "5", 5)), "movie", false)
        assertEquals(listOf("Quoted"), names(dao.queryStreams("it's", "movie", "movie")))
    }
}
