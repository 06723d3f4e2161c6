/*
 * Exercises the playback paths. Before each test a new IptvStandIn server logs in as test/test123
 * and stores the live and movie catalogue. After each test the server is closed and CastContext's
 * shared instance is cleared. Most tests open PlayerSelectionActivity, hand a stream to playOrCast
 * or playSeriesEpisode, and build the started intent into the player picked by the spinner or by
 * the player name saved in PrefsHolder. That player is the native one, an IJK player, an external
 * app or a Cast session. Failure tests put a wrong password in AppPreferences, advance the clock
 * until the error view shows, and check retryCount.
 */
package activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.core.buildStreamUrl
import app.core.playOrCast
import app.query.AppPreferences
import app.query.BackupDatabaseHelper
import app.query.DatabaseHelper2
import app.query.DatabaseHelper
import app.query.PrefsHolder
import app.core.playSeriesEpisode
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.ExternalPlayerActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import app.viewholder.StreamViewHolder
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.google.android.exoplayer2.ui.PlayerView
import java.time.Duration
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.utils.chromecast.ExpandedControlsActivity
import com.velbevel.super4k.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import testsupport.row
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class PlayerScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new server per test, unlike the login and import tests, so one test's server state cannot
     * reach the next.
     */
    private lateinit var server: IptvStandIn

    /** Logged in as test/test123 (prefs as the login writes them), with the live and movie catalogue stored. */
    @Before
    fun logInAndImport() {
        server = IptvStandIn()
        // Storing the catalogue here is what lets news() and movie() find their rows in every
        // test.
        server.logInAndStoreCatalogue(app)
    }

    /** Installs VLC on the device and returns its package name. */
    private fun installVlc(): String {
        val vlc = "org.videolan.vlc"
        // Installing through the shadow package manager makes the package visible to lookups;
        // applicationInfo carries the same package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = vlc
            applicationInfo = ApplicationInfo().apply { packageName = vlc }
        })
        return vlc
    }

    @After
    fun stop() {
        server.close()
        // The Cast stand-in's shared context (and its session) lives for the process.
        CastContext::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Loads the live streams of category "1" and picks one by name; first throws
     * NoSuchElementException if the catalogue lacks it.
     */
    private fun news() = DatabaseHelper2(app).loadStreams("1", "live", "live").first { it.name == "News One" }

    @Test
    fun aLiveChannelOpensAndPlaysInTheNativePlayer() {
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        // The live spinner is passed in because its selection decides which player playOrCast
        // starts.
        playOrCast(host, host.findViewById(R.id.spinner_live), news(), "1", "live")
        val started = shadowOf(host).nextStartedActivity
        assertEquals(StreamLivePlayerActivity::class.java.name, started.component!!.className)
        val player = Robolectric.buildActivity(StreamLivePlayerActivity::class.java, started).setup().get()
        // Waits until the player reports playbackState 3 after loading the channel from the
        // server.
        awaitMain { player.player?.playbackState == 3 }
        assertEquals("News One", player.currentStream!!.name)
    }

    @Test
    fun theChosenLivePlayerIsSavedAndUsed() {
        val screen = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        val live = screen.findViewById<Spinner>(R.id.spinner_live)
        // Selects the spinner entry named Default Player; indexOfFirst gives -1 if no such entry
        // exists.
        live.setSelection(screen.playerModels.indexOfFirst { it.name == "Default Player" })
        // Lets the selection listener run, which is what saves the choice to PrefsHolder.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Default Player", PrefsHolder.getLivePlayer())
        playOrCast(screen, live, news(), "1", "live")
        // For live streams, the saved Default Player choice opens IJKLivePlayerActivity instead of
        // the native live player.
        assertEquals(IJKLivePlayerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun anInstalledPlayerIsAddedAndRemoved() {
        val vlc = "org.videolan.vlc"
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = vlc
            applicationInfo = ApplicationInfo().apply { packageName = vlc; name = "VLC" }
        })
        pm.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost/video.mp4"), "video/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = vlc; name = "$vlc.Main" } })

        val list = Robolectric.buildActivity(ShowExternalPlayerListActivity::class.java).setup().get()
        val apps = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The list of players is filled asynchronously, so the test waits until it has at least
        // one item.
        awaitMain { (apps.adapter?.itemCount ?: 0) > 0 }
        apps.row(0).findViewById<View>(R.id.ll_outer).tap()
        // The add must be confirmed in a dialog before VLC is written to the external player
        // table.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).tap()
        assertEquals(listOf(vlc), BackupDatabaseHelper(app).getExternalPlayers().map { it.packageName })

        val added = Robolectric.buildActivity(AddedExternalPlayerActivity::class.java).setup().get()
        val players = added.findViewById<RecyclerView>(R.id.recyclerView)
        // A long click on an added player opens its popup menu.
        players.row(0).findViewById<View>(R.id.ll_outer).performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the remove item, as a tap on that item
        // would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.nav_remove))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).tap()
        assertTrue(BackupDatabaseHelper(app).getExternalPlayers().isEmpty())
    }

    @Test
    fun castingLoadsTheMovieOnTheStartedSession() {
        val session = CastSession("device-1")
        // The session is started before playOrCast so that the play menu offers the cast option.
        CastContext.getSharedInstance(app).sessionManager.startSession(session)
        val movie = DatabaseHelper2(app).loadStreams("10", "movie", "movie").first { it.name == "The Long Run" }
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_movie), movie, "10", "movie")
        // The popup's content is either a view holding a ListView with android.R.id.list or is the
        // ListView itself; both layouts are handled.
        val items = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: (shadowOf(app).latestPopupWindow.contentView as ListView)
        // The cast entry is found by its item id, not by position, so the test does not depend on
        // menu order.
        val cast = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == R.id.play_with_cast }
        items.performItemClick(null, cast, 0)
        awaitMain { session.remoteMediaClient?.mediaInfo != null }
        // The cast load uses the same URL that buildStreamUrl gives for the movie.
        assertEquals(buildStreamUrl(movie), session.remoteMediaClient!!.mediaInfo!!.contentId)
        shadowOf(Looper.getMainLooper()).idle()
        // Once the load is sent, the host opens the expanded Cast controls.
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun castingALiveChannelLoadsItAsALiveStream() {
        val session = CastSession("device-1")
        CastContext.getSharedInstance(app).sessionManager.startSession(session)
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_live), news(), "1", "live")
        val items = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: (shadowOf(app).latestPopupWindow.contentView as ListView)
        val cast = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == R.id.play_with_cast }
        items.performItemClick(null, cast, 0)
        awaitMain { session.remoteMediaClient?.mediaInfo != null }
        val info = session.remoteMediaClient!!.mediaInfo!!
        // A live channel is cast with the live stream type and the "video/mp4" content type.
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)
        assertEquals("video/mp4", info.contentType)
    }

    /** Opens the native live player on News One from the player screen, as a tap on the channel does. */
    private fun openNews(): StreamLivePlayerActivity {
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_live), news(), "1", "live")
        return Robolectric.buildActivity(StreamLivePlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Loads the movies of category "10" and picks The Long Run; it throws if the catalogue lacks
     * it.
     */
    private fun movie() = DatabaseHelper2(app).loadStreams("10", "movie", "movie").first { it.name == "The Long Run" }

    @Test
    fun zappingMovesToTheNextChannel() {
        val player = openNews()
        awaitMain { player.player?.playbackState == 3 }
        // The next-channel button only responds while the controller is shown.
        player.findViewById<PlayerView>(R.id.playerView).showController()
        player.findViewById<View>(R.id.exo_nextt).tap()
        awaitMain { player.player?.playbackState == 3 }
        // Zapping moves to the next channel of the same category, News Two after News One.
        assertEquals("News Two", player.currentStream!!.name)
    }

    @Test
    fun aLiveChannelPlaysAgainWhenTheUserComesBack() {
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_live), news(), "1", "live")
        val screen = Robolectric.buildActivity(StreamLivePlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val player = screen.get()
        awaitMain { player.player?.playbackState == 3 }
        // The user leaves the app, then comes back to the channel.
        screen.pause().stop()
        assertNull(player.player)
        // Coming back through restart, start and resume must build and prepare a new player.
        screen.restart().start().resume()
        awaitMain { player.player?.playbackState == 3 }
    }

    @Test
    fun aMovieResumesFromItsSavedPosition() {
        // The saved position is the string "60000", which the check below treats as 60000 of the
        // player's currentPosition units; with resumeEnable on, the player asks whether to resume.
        DatabaseHelper(app).saveStreamRecord(movie().apply { lastPosition = "60000" }, "movie")
        PrefsHolder.editor!!.putString("movie_player_name", "Native Player").putBoolean("resumeEnable", true).commit()
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_movie), movie(), "10", "movie")
        val player = Robolectric.buildActivity(StreamPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val resume = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The test picks index 1 of the resume dialog's list and then expects playback to reach
        // the saved position.
        resume.listView.performItemClick(null, 1, 1)
        awaitMain { (player.player?.currentPosition ?: 0) >= 60000 }
    }

    @Test
    fun anEpisodePlaysAndAutoPlayMovesToTheNext() {
        PrefsHolder.editor!!.putString("series_player_name", "Native Player").commit()
        // Two episodes with ids 40001 and 40002, both with the mkv extension, given in play order.
        val episodes = listOf(40001 to "Arrival", 40002 to "The Storm").mapTo(ArrayList()) { (id, title) ->
            EpisodeSeasonModel().apply { this.id = id; this.title = title; containerExtension = "mkv" }
        }
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playSeriesEpisode(host, episodes[0], episodes, null)
        val player = Robolectric.buildActivity(StreamPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The player shows a fragment tagged "dialog" with a control for the next episode; the
        // test waits for it, then taps ll_fab.
        awaitMain { player.supportFragmentManager.findFragmentByTag("dialog") != null }
        (player.supportFragmentManager.findFragmentByTag("dialog") as androidx.fragment.app.DialogFragment)
            .requireView().findViewById<View>(R.id.ll_fab).tap()
        // After the tap the player's current episode is the second one in the list.
        assertEquals("The Storm", player.currentEpisode!!.title)
        awaitMain { player.player?.playbackState ?: 0 >= 3 }
    }

    @Test
    fun theExternalPlayerGetsTheUrlAndPackage() {
        val vlc = installVlc()
        // The row is inserted straight into table_external_player, so VLC shows up as a choice in
        // playerModels.
        BackupDatabaseHelper(app).writableDatabase.execSQL("INSERT INTO table_external_player(appname, packagename) VALUES (?, ?)", arrayOf("VLC", vlc))
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        val movies = host.findViewById<Spinner>(R.id.spinner_movie)
        movies.setSelection(host.playerModels.indexOfFirst { it.name == "VLC" })
        // Lets the spinner's listener save VLC as the movie player.
        shadowOf(Looper.getMainLooper()).idle()
        playOrCast(host, movies, movie(), "10", "movie")
        // playOrCast opens PlayExternalPlayerActivity, which then starts VLC.
        val external = Robolectric.buildActivity(PlayExternalPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val started = shadowOf(external).nextStartedActivity
        // The outgoing intent is aimed at VLC's package and carries the movie URL as its data.
        assertEquals(vlc, started.`package`)
        assertEquals(buildStreamUrl(movie()), started.dataString)
    }

    @Test
    fun aFailingStreamIsRetriedThenTheErrorShows() {
        // With a wrong password the server refuses the stream, so every attempt to play fails.
        AppPreferences.editor!!.putString("password", "wrong").commit()
        val player = openNews()
        awaitMain {
            // Each pass of the wait advances the clock 3 seconds, so the player's delayed retries
            // are able to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            player.findViewById<View>(R.id.app_video_status).visibility == View.VISIBLE
        }
        // The error view shows only after 5 retries.
        assertEquals(5, player.retryCount)
    }

    @Test
    fun aViewIntentPlaysInTheOpenWithPlayer() {
        val intent = Intent(app, ExternalVideoPlayerActivity::class.java).setAction(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(buildStreamUrl(movie())), "video/*")
        val player = Robolectric.buildActivity(ExternalVideoPlayerActivity::class.java, intent).setup().get()
        awaitMain { player.player?.playbackState ?: 0 >= 3 }
    }

    @Test
    fun vlcFromAMoviesMenuGetsItsUrl() {
        val vlc = installVlc()
        val screen = Robolectric.buildActivity(StreamActivity::class.java, Intent(app, StreamActivity::class.java)
            .putExtra("model", CategoryModel().apply { categoryId = "10"; categoryName = "Action"; categoryType = "movie" })).setup().get()
        // The movie list is loaded asynchronously, so the test waits until the adapter has items.
        awaitMain { (screen.listAdapter?.itemCount ?: 0) > 0 }
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // row(0) is called first so that a view holder exists for position 0 before it is looked
        // up.
        rows.row(0)
        val row = rows.findViewHolderForAdapterPosition(0) as StreamViewHolder
        // A long click on the row opens the play menu.
        row.rootView.performLongClick()
        val items = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: (shadowOf(app).latestPopupWindow.contentView as ListView)
        // Picks the VLC entry by its item id, not by its position in the menu.
        items.performItemClick(null, (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == R.id.play_with_vlc }, 0)
        val external = Robolectric.buildActivity(ExternalPlayerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val started = shadowOf(external).nextStartedActivity
        assertEquals(vlc, started.`package`)
        // The URL given to VLC is the one built from the row's own model.
        assertEquals(buildStreamUrl(row.model), started.dataString)
    }

    /** The stand-in's movie is a few packets long, so it ends (and the screen closes) as soon as it is read. */
    @Test
    fun aMovieInTheIjkPlayerPlaysItsUrlAndClosesAtItsEnd() {
        // For movies, the Default Player choice opens MyMoviePlayerActivity, an IJK player.
        PrefsHolder.editor!!.putString("movie_player_name", "Default Player").commit()
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_movie), movie(), "10", "movie")
        val player = Robolectric.buildActivity(MyMoviePlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The video view is given exactly the URL built for the movie.
        assertEquals(buildStreamUrl(movie()), player.findViewById<IJKPlayerVOD>(R.id.video_view).uri.toString())
        player.findViewById<View>(R.id.btn_settings).tap()
        // The settings dialog shows the no-audio-track label for this movie.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_no_audio_track).visibility)
        awaitMain { player.isFinishing }
    }

    @Test
    fun aMovieFailingAfterTheUserCameBackIsRetriedThenTheErrorShows() {
        AppPreferences.editor!!.putString("password", "wrong").commit()
        PrefsHolder.editor!!.putString("movie_player_name", "Native Player").commit()
        val host = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        playOrCast(host, host.findViewById(R.id.spinner_movie), movie(), "10", "movie")
        // The screen goes through a full pause, stop, restart, start and resume before the wait,
        // so the failure and retries happen after the user has come back.
        val player = Robolectric.buildActivity(StreamPlayerActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().pause().stop().restart().start().resume().get()
        awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            player.findViewById<View>(R.id.app_video_status).visibility == View.VISIBLE
        }
    }

    @Test
    fun aFailingViewIntentIsRetriedThenTheErrorShows() {
        AppPreferences.editor!!.putString("password", "wrong").commit()
        val intent = Intent(app, ExternalVideoPlayerActivity::class.java).setAction(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(buildStreamUrl(movie())), "video/*")
        val player = Robolectric.buildActivity(ExternalVideoPlayerActivity::class.java, intent).setup().get()
        awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            player.findViewById<View>(R.id.app_video_status).visibility == View.VISIBLE
        }
        // The player used by the view intent also retries 5 times before showing the error.
        assertEquals(5, player.retryCount)
    }
}
