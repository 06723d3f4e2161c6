package activities

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.PlaylistDialogs
import app.query.DatabaseHelper2
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun stream(id: String, type: String) = StreamDataModel().apply { streamId = id; name = "n$id"; streamType = type }

    private fun count(table: String) = DatabaseHelper2(app).readableDatabase.rawQuery("SELECT * FROM $table", null).use { it.count }

    private fun RecyclerView.row(position: Int) = run { measure(0, 0); layout(0, 0, 1000, 2000); findViewHolderForAdapterPosition(position)!!.itemView }

    @Test
    fun aPlaylistIsCreatedAndAStreamAdded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlaylistDialogs.showCreatePlaylistDialog(activity, stream("7", "movie"), null)
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.et_create_playlist).setText("Kids")
            findViewById<Button>(R.id.btn_create).performClick()
        }
        // The new playlist is offered in the add dialog that follows; picking it adds the stream
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.playlist_recyclerView).row(0)
            .findViewById<TextView>(R.id.tv_title).performClick()
        assertEquals(1, count("table_playlist_categories"))
        assertEquals(1, count("table_playlist_stream"))
    }
}
