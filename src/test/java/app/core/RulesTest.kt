/*
 * Checks the rules behind login replies, the catalogue wipe on a change of user, server failover,
 * parental filtering, M3U parsing and the guide's starting programme, using Robolectric. One
 * IptvStandIn server is shared by the whole class. The companion starts it before the first test
 * and closes it after the last, so every test reads the same server.baseUrl. Login replies are
 * built by hand and passed straight to XtreamLoginCallback.onResponse or onFailure, and an Outcome
 * records what the callback reports. The tests then read back what the callback wrote through
 * PrefsHolder, AppPreferences and the database helpers.
 */
package app.core

import app.callbacks.LoginCallback
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.EpgDbHelper
import app.query.MultiUserDatabase
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.velbevel.super4k.R
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    companion object {
        lateinit var server: IptvStandIn

        @BeforeClass @JvmStatic
        fun start() { server = IptvStandIn() }

        @AfterClass @JvmStatic
        fun stop() = server.close()
    }

    /**
     * A getter rather than a stored value, so each use returns the application that Robolectric
     * has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What a login callback reports: "ok" or the error message. */
    private class Outcome : LoginCallback {
        // Stays null if neither callback method is called, so an assertion against null tells you
        // the callback never reported.
        var result: String? = null
        override fun onSuccess() { result = "ok" }
        override fun onError(error: String?) { result = error }
    }

    /**
     * p3 holds the server address. The failover test passes a comma-separated list of addresses in
     * it.
     */
    private fun account(p3: String) = MultiUserDBModel().apply { name = "Home"; p1 = "test"; p2 = "test123"; this.p3 = p3 }

    /**
     * The defaults, auth 1 and status "Active", describe a reply that passes, so each case
     * overrides only the field it tests.
     */
    private fun reply(user: String, auth: Int = 1, status: String = "Active") = UserAuthModelClass().apply {
        serverInfo = UserAuthModelClass.ServerInfo()
        userInfo = UserAuthModelClass.UserInfo().also { it.auth = auth; it.status = status; it.username = user; it.password = "test123" }
    }

    private fun answer(p3: String, response: Response<UserAuthModelClass>, saveCredentials: Boolean = false): String? {
        val out = Outcome()
        val call = ApiClient.createService(server.baseUrl)!!.authenticate("test", "test123")!!
        XtreamLoginCallback(saveCredentials, account(p3), out).onResponse(call, response)
        return out.result
    }

    /**
     * Builds a non-2xx Retrofit response with an empty body. For example, failed(302) gives a 302
     * with no Location header unless one is passed.
     */
    private fun failed(code: Int, location: String? = null): Response<UserAuthModelClass> {
        val raw = okhttp3.Response.Builder().request(Request.Builder().url(server.baseUrl).build())
            .protocol(Protocol.HTTP_1_1).code(code).message("x")
            .apply { if (location != null) header("Location", location) }.build()
        // Retrofit's Response.error throws if the raw response is successful, so only codes
        // outside 200–299 may be passed here.
        return Response.error(ResponseBody.create(null, ""), raw)
    }

    @Test
    fun loginReplyBranchesGiveTheirMessages() {
        val url = server.baseUrl
        // The reply still has auth = 1, so the expired status alone is enough to produce the
        // expiry message.
        assertEquals(app.getString(R.string.account_expire), answer(url, Response.success(reply("test", status = "Expired"))))
        assertEquals(app.getString(R.string.validation_un_pw_error), answer(url, Response.success(reply("test", auth = 0))))
        // A server address that is not in the normalised list is refused, and no login is stored.
        assertEquals("Invalid Server URL", answer("localhost:1", Response.success(reply("test"))))
        // The refused address must leave userLogin at its default of false, so no partial login
        // stays behind.
        assertFalse(PrefsHolder.prefs!!.getBoolean("userLogin", false))
        // Status codes are mapped as follows: 404 gives the same message as a bad address, 302
        // gives the redirect message, and 500 gives the generic retry message.
        assertEquals("Invalid Server URL", answer(url, failed(404)))
        assertEquals("ERROR Code 301 || 302: Network error occured! Please try again", answer(url, failed(302)))
        assertEquals("Something went wrong, Please try again", answer(url, failed(500)))
        val out = Outcome()
        // A DNS failure reported through onFailure is also shown as an invalid server URL.
        XtreamLoginCallback(false, account(url), out).onFailure(
            ApiClient.createService(url)!!.authenticate("test", "test123")!!, UnknownHostException("nowhere"))
        assertEquals("Invalid Server URL", out.result)
        // A profile added from the multi-user screen succeeds without becoming the logged-in account.
        assertEquals("ok", answer(url, Response.success(reply("test")), saveCredentials = true))
        assertFalse(PrefsHolder.prefs!!.getBoolean("userLogin", false))
    }

    @Test
    fun anotherUsersLoginWipesTheCatalogueAndTheSameUserKeepsIt() {
        val db = DatabaseHelper2(app)
        db.insertStreams(arrayListOf(StreamDataModel().apply { name = "BBC"; streamId = "1"; categoryId = "l1" }), "live", false)
        // The stored username is "test" and the reply says "TEST". The single stream survives the
        // check below, so the comparison of usernames ignores case.
        AppPreferences.editor!!.putString("username", "test").commit()
        assertEquals("ok", answer(server.baseUrl, Response.success(reply("TEST"))))
        assertEquals(1, db.loadStreams("live").size)
        assertTrue(PrefsHolder.prefs!!.getBoolean("userLogin", false))
        val userId = PrefsHolder.prefs!!.getString("userId", "")
        // The userId preference must equal the row id that MultiUserDatabase holds for this
        // account.
        assertEquals(MultiUserDatabase.getInstance().getUserId(account(server.baseUrl)), userId)

        // A reply for a different username empties the live streams, from 1 to 0, and replaces the
        // stored username.
        assertEquals("ok", answer(server.baseUrl, Response.success(reply("other"))))
        assertEquals(0, db.loadStreams("live").size)
        assertEquals("other", AppPreferences.getUsername())
        // The same account logging in again keeps its user id rather than adding a second row.
        assertEquals(userId, PrefsHolder.prefs!!.getString("userId", ""))
        assertEquals(1, MultiUserDatabase.getInstance().allUsers.size)
    }

    @Test
    fun loginMovesToTheNextServerAfterAFailure() {
        val vm = LogViewModel()
        vm.profileModel = account("127.0.0.1:1, " + server.baseUrl)
        vm.tryLogin(false)
        // Waits until either LiveData has a value, because the login finishes off the test thread.
        awaitMain { vm.loginResultData.value != null || vm.messageResData.value != null }

        assertNull(vm.messageResData.value)
        assertEquals(false, vm.loginResultData.value)
        assertEquals(server.baseUrl, AppPreferences.prefs!!.getString("url", ""))
    }

    @Test
    fun parentalLocksHideStreamsAndCategoriesOnlyWithAPassword() {
        // Stream A belongs to c1 and B to c2. Only c1 is locked (as "movie") just below.
        val streams = arrayListOf(StreamDataModel().apply { name = "A"; categoryId = "c1" }, StreamDataModel().apply { name = "B"; categoryId = "c2" })
        val categories = arrayListOf(CategoryModel().apply { categoryId = "c1"; categoryType = "movie" }, CategoryModel().apply { categoryId = "c2"; categoryType = "movie" })
        val parental = ParentalPasswordDb(app)
        parental.saveCategory(CategoryModel().apply { categoryId = "c1"; categoryType = "movie" }, false)
        // A lock without a password hides nothing.
        assertEquals(2, AppUtils.filterStreams(app, streams, "movie")!!.size)
        assertEquals(2, AppUtils.filterCategories(categories, "movie", true).size)

        // Once a password exists, A (in the locked c1) disappears from the movie list. The live
        // list keeps both streams, because the lock was saved for "movie".
        parental.savePassword(CategoryModel().apply { password = "1234" }, true)
        assertEquals(listOf("B"), AppUtils.filterStreams(app, streams, "movie")!!.map { it.name })
        assertEquals(2, AppUtils.filterStreams(app, streams, "live")!!.size)
        // Mixed lists (favourites, recent) match a lock of any type.
        assertEquals(listOf("B"), AppUtils.filterStreams(app, streams, "favourite")!!.map { it.name })
        assertEquals(listOf("c2"), AppUtils.filterCategories(categories, "movie", true).map { it.categoryId })
        // With false as the third argument, no category is filtered out, even though a password is
        // set.
        assertEquals(2, AppUtils.filterCategories(categories, "movie", false).size)
    }

    @Test
    fun m3uOddLinesAndTheLicenceCheck() {
        // The lines are chosen to test odd input. There is a leading blank line and a blank line
        // between #EXTINF and its URL. There are commas inside both group-title and the title, an
        // empty tvg-id, an entry with no group-title, and a bare URL with no #EXTINF.
        val playlist = "\n#EXTINF:-1 tvg-id=\"\" group-title=\"News, World\",Channel, One\n\nhttp://h:1/live/u/p/5.ts\n" +
            "#EXTINF:-1 tvg-name=\"Film\",Film\nhttp://h:1/movie/u/p/6.mp4\nhttp://h:1/u/p/7\n"
        val streams = StreamUrlProcessor.parse(playlist, app)
        // The bare URL line becomes an entry whose name is the URL itself. The title is everything
        // after the comma that follows the attributes, so "Channel, One" stays whole.
        assertEquals(listOf("Channel, One", "Film", "http://h:1/u/p/7"), streams.map { it.name })
        assertEquals(listOf("News, World", null, null), streams.map { it.categoryName })
        // The first group-title gets category id "1". Entries with no group-title have neither a
        // category name nor an id.
        assertEquals(listOf("1", null, null), streams.map { it.categoryId })
        // The type follows the path: "/live/" gives live and "/movie/" gives movie. A path with
        // neither segment falls back to live.
        assertEquals(listOf("live", "movie", "live"), streams.map { it.streamType })
        assertNull(streams[0].epgChannelId)

        // The licence check stays failing on a fresh install.
        assertFalse(DialogHelper.isValid())
    }

    @Test
    fun guideStartsAtTheProgrammeAiringNowAfterTheTimeShift() {
        // Times are stored in the XMLTV form with a +0200 offset, so parsing has to honour the
        // offset and not the device's time zone.
        val xmltv = java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("GMT+02:00") }
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        // Clearing the singleton makes getInstance open a guide database for this test's
        // application instead of reusing one from an earlier test.
        EpgDbHelper.instance = null // a fresh guide file for this test's app
        val db = EpgDbHelper.getInstance().writableDatabase
        // "Now" runs from one hour before the present to one hour after. "Next" runs from one hour
        // after to three hours after.
        for ((title, from, to) in listOf(Triple("Now", now - hour, now + hour), Triple("Next", now + hour, now + 3 * hour)))
            db.insert("epg", null, android.content.ContentValues().apply {
                put("title", title); put("start", xmltv.format(java.util.Date(from))); put("stop", xmltv.format(java.util.Date(to))); put("channel_id", "ch")
            })
        fun titles(channel: String?, count: Int) =
            EpgHelper.getEpgListings(StreamDataModel().apply { epgChannelId = channel; streamId = "ch" }, count).map { it.title }

        // A count of 3 returns just the two stored programmes, and a count of 1 keeps only the one
        // airing now.
        assertEquals(listOf("Now", "Next"), titles("ch", 3))
        assertEquals(listOf("Now"), titles("ch", 1))
        // Without a guide channel the stream id is the key.
        assertEquals(listOf("Now"), titles("", 1))
        // A shift of +2 moves the lookup two hours on, which falls inside "Next". A shift of -2
        // moves it to two hours earlier, before "Now" begins. Nothing is airing then, so the list
        // is empty.
        PrefsHolder.editor!!.putString("epg_time_shift", "+2").commit()
        assertEquals(listOf("Next"), titles("ch", 3))
        PrefsHolder.editor!!.putString("epg_time_shift", "-2").commit()
        assertEquals(emptyList<String>(), titles("ch", 3))
        // Cleared again so that later tests do not reuse this test's guide database.
        EpgDbHelper.instance = null
    }
}
