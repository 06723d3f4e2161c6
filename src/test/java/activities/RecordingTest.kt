/*
 * Tests recording of a live stream, the recordings list and the catch-up archive against one
 * IptvStandIn server shared by the whole class. Before each test, login() points AppPreferences at
 * that server with the test credentials, sets the live format to .ts and creates the Documents
 * folder that the recording directory lies under. Recordings start through
 * DialogHelper.showRecordingDialog and are followed through the recording_current_status
 * preference, which each recording test clears before it ends. Downloads run in real time while
 * the recording's timers run on the main looper, so the tests mix awaitMain polling with idleFor
 * to move the main clock.
 */
package activities

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogHelper
import app.core.StorageUtils
import app.query.AppPreferences
import app.query.PrefsHolder
import app.ui.adapters.CatchUpAdapter
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.Check123Activity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import io.reactivex.plugins.RxJavaPlugins
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    companion object {
        /**
         * Set once in start() before any test runs and closed in stop() after all of them.
         */
        lateinit var server: IptvStandIn

        @BeforeClass @JvmStatic
        fun start() {
            server = IptvStandIn()
        }

        @AfterClass @JvmStatic
        fun stop() = server.close()
    }

    @Before
    fun login() {
        // Written with commit() so the values are in place before any screen is built.
        AppPreferences.editor!!.putString("url", server.baseUrl).putString("username", "test")
            .putString("password", "test123").commit()
        // The recordings in these tests are expected as .ts files, matching this format.
        PrefsHolder.editor!!.putString("live_format", ".ts").commit()
        // The device's Documents folder, where PlayerData/Recording lives.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs()
    }

    @Test
    fun aOneMinuteRecordingOfTheLiveStreamWritesATsFileAndSavesItsStatus() {
        // This activity is only the host for the recording dialogs.
        val player = Robolectric.buildActivity(Check123Activity::class.java).setup().get()
        val channel = StreamDataModel().apply { streamId = "1001"; name = "News One" }
        // Twice: the second recording starts from a clean state.
        for (name in listOf("news", "news2")) {
            DialogHelper.showRecordingDialog(player, channel)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_file_name).setText(name)
            dialog.findViewById<EditText>(R.id.et_duration).setText("1")
            dialog.findViewById<Button>(R.id.btn_positive).tap()

            // The file is expected where StorageUtils keeps recordings, named as typed in the
            // dialog plus .ts.
            val file = File(StorageUtils.getRecordingDirectory(), "$name.ts")
            // More than 20,000 bytes shows that the download is writing into the file before the
            // clock is moved.
            awaitMain { file.length() > 20_000 }
            // The minute passes on the main clock: the countdown sees the download, the progress
            // timer runs out and ends the recording.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
            awaitMain { PrefsHolder.prefs!!.getString("recording_current_status", "") == "completed" }
            // Cleared so that the second pass, and any later test, do not read this completed
            // status.
            PrefsHolder.editor!!.putString("recording_current_status", "").commit()
        }
    }

    @Test
    fun aRecordingTheServerRefusesEndsAsFailedAfterTheWait() {
        val player = Robolectric.buildActivity(Check123Activity::class.java).setup().get()
        // Stream id 999999 is one the server answers with 404.
        val channel = StreamDataModel().apply { streamId = "999999"; name = "Gone" }
        DialogHelper.showRecordingDialog(player, channel)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_file_name).setText("gone")
        dialog.findViewById<EditText>(R.id.et_duration).setText("1")
        val answered = CountDownLatch(1)
        // Every Rx task is wrapped so the latch counts down after it runs. With a count of one,
        // the first task to finish releases the wait below.
        RxJavaPlugins.setScheduleHandler { task -> Runnable { task.run(); answered.countDown() } }
        dialog.findViewById<Button>(R.id.btn_positive).tap()
        // The server's 404 comes back first; then the user waits out the 20 s on the main clock.
        assertTrue(answered.await(15, TimeUnit.SECONDS))
        // The handler is removed again, so later Rx work runs unwrapped.
        RxJavaPlugins.setScheduleHandler(null)
        // 21 s on the main clock passes the 20 s wait, after which the status must read failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals("failed", PrefsHolder.prefs!!.getString("recording_current_status", ""))
        PrefsHolder.editor!!.putString("recording_current_status", "").commit()
    }

    @Test
    fun aRecordingIsListedSharedAndDeleted() {
        // As on a device, the public folders lie under the external storage root (the provider's root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).parentFile!!.toPath())
        // A small file is written before the screen loads, so the list includes it.
        val file = File(StorageUtils.getRecordingDirectory(), "old.ts").apply { writeBytes(ByteArray(188)) }
        val screen = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        // The licence gate stays: the screen sends an unverified user away; its list is started here.
        assertEquals(Check123Activity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The gate stops the screen from loading its own list, so loadFiles is called here.
        screen.loadFiles()
        // The list loads asynchronously, and fileAdapter stays null until it is ready.
        awaitMain { screen.fileAdapter != null }
        val adapter = screen.fileAdapter!!
        // The file is matched by path rather than by position, so other files in the folder do not
        // matter.
        val item = adapter.items.first { it.filePath == file.path }
        // Action 0 opens the options dialog, whose items are open, share and delete at positions
        // 0, 1 and 2.
        adapter.listener.onItemAction(item, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)  // share
        // The send intent comes wrapped in an outer chooser intent, so the real ACTION_SEND is
        // read from EXTRA_INTENT.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // Another app reads the file through the app's provider, with a read grant.
        assertEquals("content", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The options dialog is reopened before each action.
        adapter.listener.onItemAction(item, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)  // open
        assertEquals("content", shadowOf(screen).nextStartedActivity.data!!.scheme)
        adapter.listener.onItemAction(item, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)  // delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        // Idling lets any deletion posted to the main thread finish before the file is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(file.exists())
    }

    @Test
    fun catchUpListsTheArchiveAndPlaysAProgrammeThroughTimeshift() {
        // 1001 is the live channel whose archive the server lists.
        val intent = Intent(RuntimeEnvironment.getApplication(), CatchUpActivity::class.java)
            .putExtra("stream_id", "1001")
        val screen = Robolectric.buildActivity(CatchUpActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The archive loads asynchronously, and the adapter is set only once it has arrived.
        awaitMain { list.adapter != null }
        val adapter = list.adapter as CatchUpAdapter
        assertTrue(adapter.itemCount > 0)
        // Clicking the first programme starts the player with the programme's URL in the url
        // extra.
        adapter.listener.onProgramClick(adapter.listings[0])
        val url = shadowOf(screen).nextStartedActivity.getStringExtra("url")!!
        // The URL must use the timeshift path of the server and credentials set in login(). It is
        // also passed as the failure message, so a mismatch shows the URL.
        assertTrue(url, url.startsWith(server.baseUrl + "timeshift/test/test123/"))
    }
}
