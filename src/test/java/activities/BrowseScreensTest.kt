package activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiClient
import app.core.ApiService
import app.core.SeriesCallback
import app.callbacks.ContentCallback
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.ui.EpgFragment
import app.ui.HomeFragment
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain

@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: IptvStandIn

    /** Logs in as test/test123 and stores the catalogue as ImportActivity does (insertCategories/insertStreams per type). */
    @Before
    fun importCatalogue() {
        server = IptvStandIn()
        AppPreferences.editor!!.putString("username", "test").putString("password", "test123")
            .putString("url", server.baseUrl).commit()
        PrefsHolder.editor!!.putString("userId", "1").putBoolean("userLogin", true).commit()
        val api = ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java)
        val db = DatabaseHelper2(app)
        for ((type, actions) in mapOf("live" to "live", "movie" to "vod")) {
            db.insertCategories(api.getCategories("test", "test123", "get_${actions}_categories")!!.execute().body(), type, false)
            db.insertStreams(api.getStreams("test", "test123", "get_${actions}_streams")!!.execute().body(), type)
        }
    }

    @After
    fun stop() = server.close()

    @Test
    fun theDashboardOpensOnHomeWithRecentlyAddedMovies() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertTrue(dashboard.currentFragment is HomeFragment)
        val recent = dashboard.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)
        awaitMain { (recent.adapter?.itemCount ?: 0) > 0 }
        assertEquals(3, recent.adapter!!.itemCount)
    }

    @Test
    fun aCategoryListsItsStreams() {
        val action = CategoryModel().apply { categoryId = "10"; categoryName = "Action"; categoryType = "movie" }
        val screen = Robolectric.buildActivity(StreamActivity::class.java,
            Intent(app, StreamActivity::class.java).putExtra("model", action)).setup().get()
        awaitMain { (screen.listAdapter?.itemCount ?: 0) > 0 }
        assertEquals(setOf("The Long Run", "Night Chase"), screen.streamList!!.map { it.name }.toSet())
    }

    @Test
    fun aMovieDetailShowsItsInfoAndAddsAFavourite() {
        val movie = DatabaseHelper2(app).loadStreams("10", "movie", "movie").first { it.name == "The Long Run" }
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java,
            Intent(app, MovieDetailActivity::class.java).putExtra("type", "movie").putExtra("model", movie)).setup().get()
        val director = detail.findViewById<TextView>(R.id.tv_director)
        awaitMain { director.text.isNotEmpty() }
        assertEquals("Ana Ruiz", director.text.toString())

        assertFalse(DatabaseHelper2(app).exists(movie, "favourite"))
        detail.findViewById<View>(R.id.ll_heart_favourite).performClick()
        awaitMain { detail.isFavourite }
        assertTrue(DatabaseHelper2(app).exists(movie, "favourite"))
    }

    @Test
    fun aSeriesShowsItsSeasonsAndTheFirstSeasonsEpisodes() {
        // Series come through ImportActivity's SeriesCallback (backdrop_path arrives as an array)
        val call = ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java).getActionData("test", "test123", "get_series")!!
        SeriesCallback(object : ContentCallback {
            override fun onCategoriesLoaded(categories: ArrayList<CategoryModel>?, type: String) {}
            override fun onStreamsLoaded(streams: ArrayList<StreamDataModel>?, type: String) { DatabaseHelper2(app).insertStreams(streams, "series") }
            override fun onError(type: String) {}
        }, "get_series").onResponse(call, call.execute())
        val series = DatabaseHelper2(app).loadStreams("series").first { it.name == "Deep Planet" }
        val detail = Robolectric.buildActivity(SeriesDetailActivity::class.java,
            Intent(app, SeriesDetailActivity::class.java).putExtra("type", "series").putExtra("model", series)).setup().get()
        awaitMain { detail.currentEpisodes.isNotEmpty() }
        assertEquals(listOf(1, 2), detail.seasonNumbers)
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun theEpgGuideShowsAProgrammeOfAFavouriteChannel() {
        val news = DatabaseHelper2(app).loadStreams("1", "live", "live").first { it.name == "News One" }
        DatabaseHelper2(app).insertStreams(arrayListOf(news), "favourite", false)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val guide = EpgFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, guide).commitNow()
        awaitMain { guide.epgData!!.isNotEmpty() }
        assertTrue(guide.epgData!!.values.first().isNotEmpty())
    }
}
