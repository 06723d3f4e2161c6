/*
 * Tests the network and parsing layer without screens, all against one IptvStandIn server. It
 * covers Retrofit calls through ApiService with their callback classes, the short EPG fetcher, an
 * EPG redirect case, the M3U parser and the XMLTV handler. The callbacks report into Collected or
 * Epg, which record each answer so a test can wait with awaitMain for a known number of answers
 * and then check the parsed models. login() stores the test credentials in AppPreferences before
 * each test, while the calls also pass them explicitly. Several checks read the first items of a
 * list, so they rely on the order the server returns.
 */
package app.core

import app.callbacks.CatchUpEpgListener
import app.callbacks.ContentCallback
import app.data.QueryParts
import app.epg.EpgXmlHandler
import app.query.AppPreferences
import cache.EpisodeCache
import callbacks.EpisodeListener
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xml.sax.InputSource
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import java.net.URL
import javax.xml.parsers.SAXParserFactory

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    companion object {
        lateinit var server: IptvStandIn

        @BeforeClass @JvmStatic
        fun start() { server = IptvStandIn() }

        @AfterClass @JvmStatic
        fun stop() = server.close()
    }

    /** Keeps what the import callbacks hand on, by request type. */
    class Collected : ContentCallback {
        /**
         * Keyed by the action string each callback was built with; a second answer for the same
         * type replaces the first.
         */
        val categories = HashMap<String, ArrayList<CategoryModel>?>()
        val streams = HashMap<String, ArrayList<StreamDataModel>?>()
        val errors = ArrayList<String>()
        /**
         * Counts answers of any kind, so a wait also ends on errors. For example, six requests end
         * the wait at 6.
         */
        val answers get() = categories.size + streams.size + errors.size
        override fun onCategoriesLoaded(categories: ArrayList<CategoryModel>?, type: String) { this.categories[type] = categories }
        override fun onStreamsLoaded(streams: ArrayList<StreamDataModel>?, type: String) { this.streams[type] = streams }
        override fun onError(type: String) { errors.add(type) }
    }

    /**
     * Keeps the last EPG model, or that an error was reported; tests wait until one of the two is
     * set.
     */
    class Epg : CatchUpEpgListener {
        var model: SingleEPGModel? = null
        var failed = false
        override fun onSuccess(model: SingleEPGModel?) { this.model = model }
        override fun onError() { failed = true }
    }

    @Before
    fun login() {
        AppPreferences.editor!!.putString("username", "test").putString("password", "test123").commit()
    }

    @Test
    fun catalogueOfEachTypeIsParsedIntoModels() {
        // Uses the app's own Retrofit setup, so its client and converter are part of what is
        // tested.
        val api = ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java)
        val got = Collected()
        // Six requests in all: three category lists, two stream lists, and the series list, which
        // arrives through onStreamsLoaded.
        for (action in listOf("get_live_categories", "get_vod_categories", "get_series_categories"))
            api.getCategories("test", "test123", action)!!.enqueue(CategoryCallback(got, action))
        for (action in listOf("get_live_streams", "get_vod_streams"))
            api.getStreams("test", "test123", action)!!.enqueue(StreamCallback(got, action))
        api.getActionData("test", "test123", "get_series")!!.enqueue(SeriesCallback(got, "get_series"))
        // Errors also count toward the six, so the empty error list is checked first.
        awaitMain { got.answers == 6 }

        assertEquals(emptyList<String>(), got.errors)
        assertEquals(listOf("News", "Sports"), got.categories["get_live_categories"]!!.map { it.categoryName }.take(2))
        assertEquals("10", got.categories["get_vod_categories"]!![0].categoryId)
        assertTrue(got.categories["get_series_categories"]!!.isNotEmpty())
        val live = got.streams["get_live_streams"]!![0]
        assertEquals(listOf("1001", "News One", "newsone.test", "1"), listOf(live.streamId, live.name, live.epgChannelId, live.catchup))
        val movie = got.streams["get_vod_streams"]!![0]
        assertEquals(listOf("2001", "mp4", "10"), listOf(movie.streamId, movie.containerExtension, movie.categoryId))
        val series = got.streams["get_series"]!![0]
        assertEquals(listOf("3001", "Harbour Lights", "Drama"), listOf(series.seriesId, series.name, series.genre))
        // The backdrop comes as one comma-joined string, and two parts mean both images were kept.
        assertEquals(2, series.backdropPath!!.split(",").size)
    }

    @Test
    fun vodInfoFillsTheMovie() {
        val got = Collected()
        // Only the id is set; the callback fills in the rest from the info answer.
        val movie = StreamDataModel().apply { streamId = "2001" }
        ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java)
            .getVodInfo("test", "test123", "get_vod_info", "2001")!!.enqueue(VodInfoCallback(movie, got, "get_vod_info"))
        awaitMain { got.answers == 1 }

        // The filled movie comes back as a stream list under get_vod_info.
        val filled = got.streams["get_vod_info"]!![0]
        assertEquals(listOf("Ana Ruiz", "dQw4w9WgXcQ", "2021-05-14"), listOf(filled.director, filled.youtubeTrailer, filled.releaseDate))
        assertEquals(2, filled.backdropPath!!.split(",").size)
    }

    @Test
    fun redirectIsFollowedToTheServerBeforePlayerApi() {
        // A client that leaves 3xx answers to the callback; /old/old/ answers 301 to .../old/player_api.php,
        // so the callback must keep the "/" after "old" for Retrofit to take the new base.
        val api = Retrofit.Builder().baseUrl(server.baseUrl + "old/old/")
            .client(OkHttpClient.Builder().followRedirects(false).build())
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        val got = Collected()
        api.getCategories("test", "test123", "get_live_categories")!!.enqueue(CategoryCallback(got, "get_live_categories"))
        awaitMain { got.answers == 1 }

        // No error means the callback itself followed the 301 to the new base.
        assertEquals(emptyList<String>(), got.errors)
        assertEquals("News", got.categories["get_live_categories"]!![0].categoryName)
    }

    @Test
    fun seriesInfoGivesEpisodesBySeason() {
        // Both vars are set by the listener and read by awaitMain's check.
        var loaded: ArrayList<EpisodeSeasonModel>? = null
        var error: String? = null
        val listener = object : EpisodeListener {
            override fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?) { loaded = episodes }
            override fun onError(message: String?) { error = message }
        }
        ApiClient.createRetrofit(server.baseUrl).create(ApiService::class.java)
            .getSeriesInfo("test", "test123", "get_series_info", "3001")!!
            .enqueue(EpisodeSeasonCallback("", "3001", ArrayList(), true, listener))
        awaitMain { loaded != null || error != null }

        val episodes = loaded
        assertEquals(null, error)
        assertEquals(setOf(1, 2), episodes!!.map { it.seasonNumber }.toSet())
        assertEquals(40001, episodes[0].id)
        assertEquals("Arrival", episodes[0].name)
        // === checks that the cache holds the very list given to the listener.
        assertTrue(EpisodeCache.episodes === episodes)
    }

    @Test
    fun shortEpgListsTheComingProgrammes() {
        val epg = Epg()
        ShortEpgFetcher.loadShortEpg(server.baseUrl, "1001", true, epg)
        awaitMain { epg.model != null || epg.failed }

        val listings = epg.model!!.epgListings!!
        // The server lists four programmes for stream 1001, and each needs a start, an end and a
        // title.
        assertEquals(4, listings.size)
        assertTrue(listings.all { !it.start.isNullOrEmpty() && !it.end.isNullOrEmpty() && !it.title.isNullOrEmpty() })
    }

    @Test
    fun catchUpRedirectWithoutLocationReportsAnError() {
        val epg = Epg()
        // A real call object that only satisfies the callback's signature; it is never executed.
        val call = ApiClient.createService(server.baseUrl)!!.postShortEpg("test", "test123", "get_simple_data_table", "1001")!!
        // A 301 built without a Location header and handed straight to onResponse.
        val moved = okhttp3.Response.Builder().request(Request.Builder().url(server.baseUrl).build())
            .protocol(Protocol.HTTP_1_1).code(301).message("Moved Permanently").build()
        // The cast only fits the callback's type. With nowhere to redirect, onResponse must report
        // onError.
        @Suppress("UNCHECKED_CAST") EpgCallback(epg, "1001").onResponse(call as retrofit2.Call<SingleEPGModel?>, Response.error(ResponseBody.create(null, ""), moved))

        assertTrue(epg.failed)
    }

    @Test
    fun m3uPlaylistIsParsedIntoCategoriesAndStreams() {
        // The m3u_plus playlist is fetched as plain text and parsed without Retrofit.
        val playlist = URL(server.baseUrl + "get.php?username=test&password=test123&type=m3u_plus").readText()
        val streams = StreamUrlProcessor.parse(playlist, RuntimeEnvironment.getApplication())

        assertEquals(setOf("live", "movie", "series"), streams.map { it.streamType }.toSet())
        val news = streams.first { it.name == "News One" }
        assertEquals(listOf("News", "newsone.test"), listOf(news.categoryName, news.epgChannelId))
        // Each category id must map to a single name and type, and at least four categories must
        // exist.
        val categories = streams.groupBy { it.categoryId }
        assertTrue(categories.values.all { group -> group.map { it.categoryName to it.streamType }.toSet().size == 1 })
        assertTrue(categories.size >= 4)
        // An m3u login takes the server and stream id back out of the stream URL for the EPG requests.
        assertEquals(server.baseUrl, StreamUrlProcessor.extractBaseUrl(news.streamId))
        assertEquals("1001", StreamUrlProcessor.extractStreamId(news.streamId))
    }

    @Test
    fun xmltvGuideIsParsedIntoProgrammes() {
        val handler = EpgXmlHandler()
        // The handler is given its url before parsing, and the same URL is opened below.
        handler.url = server.baseUrl + "xmltv.php?username=test&password=test123"
        val reader = SAXParserFactory.newInstance().newSAXParser().xmlReader
        reader.contentHandler = handler
        // use closes the stream once the SAX parse is done.
        URL(handler.url).openStream().use { reader.parse(InputSource(it)) }

        val programmes: List<QueryParts> = handler.programmes
        assertTrue(programmes.isNotEmpty())
        assertTrue(programmes.any { it.channelId == "newsone.test" })
        // Start times must be 14 digits, a space, then +0000, and every programme needs a title
        // and a stop time.
        assertTrue(programmes.all { !it.title.isNullOrEmpty() && it.startTime!!.matches(Regex("\\d{14} \\+0000")) && it.stopTime != null })
    }
}
