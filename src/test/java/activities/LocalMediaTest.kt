/*
 * Walks the local media path one screen at a time. The test creates folders and files in external
 * storage, then taps through WelcomeActivity, the folder list in MainActivity, the file list in
 * DetailActivity and finally FilePlayerActivity. At each step it builds the next screen from the
 * intent the previous one started. Only folders holding a video are expected in the list, and each
 * folder's count leaves out non-video files.
 */
package activities

import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.activities.DetailActivity
import com.velbevel.ndplayer.activities.MainActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.super4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class LocalMediaTest {
    // The adapters ignore a click within a second of the last one; the clock starts near 0.
    private fun rows(recycler: RecyclerView): List<View> {
        // Moving the clock forward 2 seconds lets the next tap get past the one-second click guard
        // and runs work the adapters posted. Only attached child views are returned, not every
        // adapter item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    @Test
    fun foldersWithVideosAreListedAndAFilePlays() {
        val movies = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        File(movies, "clip.mp4").writeBytes(ByteArray(16))
        // A file that is not a video sits beside the clip; the folder's count must not include it.
        File(movies, "notes.txt").writeText("not a video")
        // A folder with no files at all, which must not appear in the folder list.
        File(Environment.getExternalStorageDirectory(), "Empty").mkdirs()

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.tv_local_media).tap()
        val browse = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, browse.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, browse).setup().get()
        // single() fails unless exactly one folder is listed, so Empty must be left out.
        val folder = rows(main.findViewById(R.id.recyclerView)).single()
        assertEquals("Movies", folder.findViewById<TextView>(R.id.tv_folder_name).text.toString())
        // One mp4 and one text file give a count of 1, so only the video is counted.
        assertEquals("1 Media files", folder.findViewById<TextView>(R.id.tv_count).text.toString())
        folder.tap()

        val open = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, open).setup().get()
        val file = rows(detail.findViewById(R.id.recyclerView)).single()
        assertEquals("clip.mp4", file.findViewById<TextView>(R.id.tv_name).text.toString())
        file.tap()

        val play = shadowOf(detail).nextStartedActivity
        assertEquals(FilePlayerActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(FilePlayerActivity::class.java, play).setup().get()
        // playWhenReady being true means playback starts on its own once the source is ready, with
        // no further user action.
        assertTrue(player.trackSource!!.playWhenReady)
        assertEquals(File(movies, "clip.mp4").path, player.model!!.filePath)
        // A seek key shows the overlay; the offset is applied, then the overlay hides.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.ll_seek_overlay).visibility)
        // Five seconds of clock time let the delayed seek apply and the hide of the overlay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After the offset has been applied, the pending seek amount goes back to 0.
        assertEquals(0, player.seekDelta)
        assertEquals(View.GONE, player.findViewById<View>(R.id.ll_seek_overlay).visibility)
    }
}
