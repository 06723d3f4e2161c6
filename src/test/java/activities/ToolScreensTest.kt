/*
 * Exercises the smaller tool screens, playlists, theme and language, backup and restore, clearing
 * data and the speed test. It checks their results in shared preferences, in SQLite tables and in
 * on-screen text. The count helper reads a table straight through a fresh DatabaseHelper2, so the
 * assertions do not depend on how each screen reads its own data. The two speed-test cases start a
 * separate Java process that runs the server source on port 8089, and each stops it in finally so
 * the port is free for the other. Asynchronous results are waited for with awaitMain.
 */
package activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.PlaylistDialogs
import app.core.StorageUtils
import app.query.DatabaseHelper2
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.AppLanguageActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.ThemeActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.IptvStandIn.Companion.awaitMain
import testsupport.row
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    /**
     * A getter, so each use fetches the current application rather than keeping one instance
     * across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The name is derived from the id; for example, id 7 gives n7.
     */
    private fun stream(id: String, type: String) = StreamDataModel().apply { streamId = id; name = "n$id"; streamType = type }

    /**
     * Counts every row of a table through a raw query; use closes the cursor after it is counted.
     */
    private fun count(table: String) = DatabaseHelper2(app).readableDatabase.rawQuery("SELECT * FROM $table", null).use { it.count }

    @Test
    fun aPlaylistIsCreatedAndAStreamAdded() {
        // A plain Activity is enough to host the playlist dialogs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlaylistDialogs.showCreatePlaylistDialog(activity, stream("7", "movie"), null)
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.et_create_playlist).setText("Kids")
            findViewById<Button>(R.id.btn_create).tap()
        }
        // The new playlist is offered in the add dialog that follows; picking it adds the stream
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.playlist_recyclerView).row(0)
            .findViewById<TextView>(R.id.tv_title).tap()
        // One playlist row and one playlist-stream row show that both steps ran exactly once.
        assertEquals(1, count("table_playlist_categories"))
        assertEquals(1, count("table_playlist_stream"))
    }
    @Test
    fun themeAndLanguageChoicesAreSaved() {
        val theme = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        // The choice is saved on tap. The default of 4 passed to getInt means a missing save fails
        // the check.
        theme.findViewById<RadioButton>(R.id.radio_theme2).tap()
        assertEquals(2, PrefsHolder.prefs!!.getInt("themes", 4))
        // A freshly built ThemeActivity shows the saved choice checked.
        assertTrue(Robolectric.buildActivity(ThemeActivity::class.java).setup().get().findViewById<RadioButton>(R.id.radio_theme2).isChecked)

        val language = Robolectric.buildActivity(AppLanguageActivity::class.java).setup().get()
        // check(0) selects the child with view id 0. The saved language must then read en, while
        // the default ar would mean nothing was saved.
        language.findViewById<RadioGroup>(R.id.rg_language).check(0)
        assertEquals("en", PrefsHolder.prefs!!.getString("language", "ar"))
    }

    @Test
    fun aBackupRoundTripsFavouritesAndProfiles() {
        // Storage permissions are granted so the backup screen can write and read its file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MultiUserDatabase.getInstance().addUser(MultiUserDBModel().apply { name = "Home"; p1 = "test"; p2 = "test123"; p3 = "http://localhost/" })
        DatabaseHelper2(app).insertStreams(arrayListOf(stream("1", "live")), "favourite", false)
        // The BackUp folder under the app directory is created up front so the test can list it.
        val folder = File(StorageUtils.getAppDirectory(), "BackUp").apply { mkdirs() }
        Robolectric.buildActivity(BackUpActivity::class.java).setup().get().findViewById<Button>(R.id.btn_positive).tap()
        // The backup is written after the tap, and the test waits for a non-empty .dev file.
        awaitMain { folder.listFiles()!!.any { it.name.endsWith(".dev") && it.length() > 0 } }

        // An intent with the action restore opens the same screen in restore mode.
        val restore = Robolectric.buildActivity(BackUpActivity::class.java, Intent("restore")).setup().get()
        // filePath is set directly to the backup just written, so no file has to be picked.
        restore.filePath = folder.listFiles()!!.first { it.name.endsWith(".dev") }.path
        restore.findViewById<Button>(R.id.btn_positive).tap()
        // Restore reports success by setting RESULT_OK once it finishes.
        awaitMain { shadowOf(restore).resultCode == Activity.RESULT_OK }
        // Exactly one favourite row means that restoring over the same data did not duplicate it.
        assertEquals(1, count("table_favorite"))
        assertEquals("Home", MultiUserDatabase.getInstance().allUsers[0].name)
    }

    @Test
    fun clearDataEmptiesTheFavourites() {
        // With two favourites, an empty table shows that clearing removed every row, not only one.
        DatabaseHelper2(app).insertStreams(arrayListOf(stream("1", "live"), stream("2", "live")), "favourite", false)
        val activity = Robolectric.buildActivity(ClearActivity::class.java).setup().get()
        // Row 0 of the clear list is the entry for favourites, and its delete waits for the yes
        // button.
        activity.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<Button>(R.id.buttonDelete).tap()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).tap()
        assertEquals(0, count("table_favorite"))
    }

    @Test
    fun theSpeedTestReachesTheStandIn() {
        // speed_test_url names the stand-in on port 8089
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/iptv-server/IptvServer.java", "8089", "stubs/iptv-server/data").redirectErrorStream(true).start()
        try {
            val out = server.inputStream.bufferedReader()
            // The first output line is read to wait until the server has started before the screen
            // connects.
            out.readLine()
            // A daemon thread drains the rest of the output so the process never stalls on a full
            // pipe, and the thread cannot keep the JVM alive.
            Thread { out.lineSequence().forEach { } }.apply { isDaemon = true }.start()
            val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
            activity.findViewById<Button>(R.id.test_button).tap()
            // The test waits on the upload figure and then only checks ping and download, so those
            // are expected to be shown by the time upload is.
            awaitMain { activity.findViewById<TextView>(R.id.upl_text).text.endsWith("Mbps") }
            assertTrue(activity.findViewById<TextView>(R.id.ping_text).text.endsWith("ms"))
            assertTrue(activity.findViewById<TextView>(R.id.down_text).text.endsWith("Mbps"))
        } finally {
            server.destroy()
        }
    }

    @Test
    fun aHostListWithNoServersReportsAProblemHost() {
        // The speed-test host on port 8089 lists no server at all
        val data = createTempDirectory("speedtest").toFile()
        File("stubs/iptv-server/data").copyRecursively(data)
        // Only the header line is written, so the host list holds no server.
        File(data, "speedtest.txt").writeText("id|name|country|sponsor|lat|lon\n")
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/iptv-server/IptvServer.java", "8089", data.path).redirectErrorStream(true).start()
        try {
            // Reading the first line waits for the server to start.
            server.inputStream.bufferedReader().readLine()
            val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
            val button = activity.findViewById<Button>(R.id.test_button)
            button.tap()
            awaitMain { button.text.toString() == activity.getString(R.string.problem_host) }
            // Idling once more checks that no later main-thread work replaces the problem text.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(activity.getString(R.string.problem_host), button.text.toString())
        } finally {
            server.destroy()
            // waitFor lets the process exit before its data folder is deleted and the port is used
            // again.
            server.waitFor()
            data.deleteRecursively()
        }
    }
}
