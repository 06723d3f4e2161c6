/*
 * Drives the import screens under Robolectric against one IptvStandIn server shared by every test
 * in the class. Each test writes login or progress values into the preferences, launches an import
 * activity and waits on the main looper until it finishes. It then checks which screen the import
 * started and what was stored in DatabaseHelper2 or the EPG table. The catalogue path runs
 * ImportActivity and then ImportEPGActivity. The playlist path runs M3uLoginActivity, then
 * ImportM3uActivity, then DashboardActivity, and the EPG path starts from the dashboard's profile
 * menu.
 */
package activities

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.EpgDbHelper
import app.query.PrefsHolder
import app.ui.ProfileFragment
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.super4k.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import testsupport.row
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class ImportScreensTest {
    companion object {
        /**
         * Set only in start(), so reading it before the class setup has run throws
         * UninitializedPropertyAccessException; it lives in the companion so all tests share one
         * server.
         */
        lateinit var server: IptvStandIn

        @BeforeClass @JvmStatic
        fun start() {
            server = IptvStandIn()
        }

        @AfterClass @JvmStatic
        fun stop() { server.close() }
    }

    /**
     * The getter builds a new DatabaseHelper2 on every access, so each assertion reads the
     * database as it is at that moment.
     */
    private val db get() = DatabaseHelper2(RuntimeEnvironment.getApplication())

    private fun loginAs(url: String) {
        // commit() writes synchronously, so the values are in place before the activity that reads
        // them is created; editor!! throws if AppPreferences has no editor yet.
        AppPreferences.editor!!.putString("url", url).putString("username", "test").putString("password", "test123").commit()
    }

    /** Runs the screen until it finishes and returns the screen it opened. */
    private fun <T : Activity> runUntilDone(type: Class<T>, intent: Intent? = null): Intent? {
        // setup() takes the activity through create, start and resume, so its import work begins
        // here.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The import signals completion by calling finish(), so the wait ends once isFinishing
        // turns true.
        awaitMain { activity.isFinishing }
        // This consumes the recorded intent and is null when the screen started nothing, which the
        // unreachable-playlist test relies on.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun theCatalogueImportFillsTheDatabase() {
        loginAs(server.baseUrl)
        val next = runUntilDone(ImportActivity::class.java)
        // A completed catalogue import hands over to the EPG import rather than to the dashboard.
        assertEquals(ImportEPGActivity::class.java.name, next?.component?.className)
        // One check per content type, because movies, series and live are imported and stored
        // separately.
        assertTrue(db.loadStreams("movie").isNotEmpty())
        assertTrue(db.loadStreams("series").isNotEmpty())
        assertTrue(db.loadStreams("live").isNotEmpty())
        assertTrue(db.getCategories("live", "live", false).isNotEmpty())
    }

    @Test
    fun withNoNetworkTheImportMovesOnInsteadOfWaiting() {
        loginAs(server.baseUrl)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Clearing the active network's capabilities makes the device read as offline to code that
        // checks them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        val next = runUntilDone(ImportActivity::class.java)
        assertEquals(ImportEPGActivity::class.java.name, next?.component?.className)
        // Having no movies proves the import skipped the download and moved on, instead of waiting
        // for a network.
        assertTrue(db.loadStreams("movie").isEmpty())
    }

    @Test
    fun aPendingBackdropPassRunsWhenEverythingElseIsImported() {
        // The app was closed after the last content step was stored; the user opens the import again.
        server.logInAndStoreCatalogue(RuntimeEnvironment.getApplication())
        // The movie steps are marked done with booleans, while series and live use the string "1".
        // Together they mark every content step as done, so only the backdrop pass is left to run.
        PrefsHolder.editor!!.putBoolean("movieCategoryApiStatus", true).putBoolean("movieDataApiStatus", true)
            .putString("SeriesCatStatus", "1").putString("SeriesDataStatus", "1")
            .putString("liveCatStatus", "1").putString("liveDataStatus", "1").commit()
        runUntilDone(ImportActivity::class.java)
        // Runs work that was posted to the main looper after the screen finished, which is where
        // the backdrop pass completes.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", PrefsHolder.backdropStatus())
        assertTrue(db.loadStreams("backdrop").isNotEmpty())
    }

    @Test
    fun theM3uImportFillsTheDatabase() {
        val login = Robolectric.buildActivity(M3uLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_name).setText("Home")
        // The playlist URL carries the test credentials and the m3u_plus type as query parameters
        // on the server's base URL.
        login.findViewById<EditText>(R.id.et_p3).setText(server.baseUrl + "get.php?username=test&password=test123&type=m3u_plus")
        // In this layout btn_negative is the button that submits the playlist and starts the
        // import.
        login.findViewById<Button>(R.id.btn_negative).tap()
        val import = shadowOf(login).nextStartedActivity
        assertEquals(ImportM3uActivity::class.java.name, import?.component?.className)

        // The login's intent is passed on so the import screen gets the same extras the login put
        // in it.
        val next = runUntilDone(ImportM3uActivity::class.java, import)
        assertEquals(DashboardActivity::class.java.name, next?.component?.className)
        // The import records the login type under "login_type"; "" is only the fallback if the key
        // is missing.
        assertEquals("xtream code m3u", PrefsHolder.prefs!!.getString("login_type", ""))
        assertTrue(db.loadStreams("live").isNotEmpty())
        assertTrue(db.loadStreams("movie").isNotEmpty())
    }

    @Test
    fun anUnreachablePlaylistShowsItsMessage() {
        // A loopback URL on port 1 refuses the connection, so the download fails at once rather
        // than timing out.
        AppPreferences.editor!!.putString("url", "http://127.0.0.1:1/playlist.m3u").commit()
        val next = runUntilDone(ImportM3uActivity::class.java)
        // A failed playlist load finishes the screen without starting any other.
        assertEquals(null, next)
        // The app shows toasts with its own view, so the message is read from that view's
        // R.id.text rather than from the toast itself.
        val message = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_load_file), message)
    }

    /** In landscape the profile menu is the bar's More tab (in portrait it sits in the drawer). */
    @Test
    @Config(qualifiers = "+land")
    fun theEpgImportFillsTheEpgTable() {
        // An Xtream user with no EPG URL: profile menu, "Refresh Epg", the URL dialog
        loginAs(server.baseUrl)
        // An empty epg_url makes Refresh Epg ask for a URL in a dialog instead of importing
        // straight away.
        PrefsHolder.editor!!.putString("login_type", "xtream code api").putString("epg_url", "").commit()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.ll_more).tap()
        // The cast throws if the More tab opened any other fragment.
        val profile = dashboard.currentFragment as ProfileFragment
        // The fragment's view is created asynchronously, so the menu list can only be looked up
        // after it exists.
        awaitMain { profile.view != null }
        val menu = profile.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until menu.adapter!!.itemCount).asSequence().map { menu.row(it) }
            .first { it.findViewById<TextView>(R.id.text).text == dashboard.getString(R.string.refresh_epg) }
            .findViewById<View>(R.id.rlOuter).tap()
        // Lets the dialog opened by the menu tap be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etUrl).setText(server.baseUrl + "xmltv.php?username=test&password=test123")
        dialog.findViewById<Button>(R.id.btn_positive).tap()
        // Confirming the URL makes the dashboard start the EPG import with it.
        val import = shadowOf(dashboard).nextStartedActivity
        assertEquals(ImportEPGActivity::class.java.name, import?.component?.className)

        val next = runUntilDone(ImportEPGActivity::class.java, import)
        // Unlike the catalogue import, the EPG import started from the menu returns to the
        // dashboard.
        assertEquals(DashboardActivity::class.java.name, next?.component?.className)
        // The row count is read straight from the epg table through the EpgDbHelper singleton; use
        // closes the cursor even if the assertion fails.
        EpgDbHelper.getInstance().readableDatabase.rawQuery("SELECT COUNT(*) FROM epg", null).use { c ->
            c.moveToFirst()
            assertTrue(c.getInt(0) > 0)
        }
    }
}
