/*
 * Routes a recording's item action to a file-options dialog, and the nested
 * RecordingFileActionListener handles the choice. Delete asks for confirmation and then runs
 * RecordingDeleteTask with the file path and the list position. Share sends the file through a
 * chooser, open goes to DeleteConfirmDialog.openFile, and select does nothing.
 */
package app.listeners

import android.content.Intent
import androidx.core.content.FileProvider
import app.files.RecordingAdapter
import app.recording.callbacks.FileActionListener
import app.dialogs.DeleteConfirmDialog
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.ndplayer.models.FileModel
import java.io.File

class RecordingItemActionListener(private val activity: RecordingActivity) : RecordingAdapter.FileItemListener {
    override fun onItemAction(model: FileModel, i: Int) {
        DeleteConfirmDialog.showFileOptions(
            activity, model, i,
            RecordingFileActionListener(activity)
        )
    }

    class RecordingFileActionListener(private val activity: RecordingActivity) : FileActionListener {

        override fun onDelete(model: FileModel, i: Int) {
            // A null filePath is passed on as an empty string.
            DeleteConfirmDialog.show(activity, RecordingDeleteTask(model.filePath ?: "", activity, i))
        }

        override fun onShare(model: FileModel) {
            activity.apply {
                try {
                    // The authority is the package name plus ".provider", so a FileProvider with
                    // that authority must be declared. The read-permission flag lets the receiving
                    // app open the URI. Any failure is only logged.
                    val myVideoUri = FileProvider.getUriForFile(this, packageName + ".provider", File(model.filePath ?: ""))
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "video/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, myVideoUri)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(shareIntent, "Share Video File"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onOpen(model: FileModel) {
            DeleteConfirmDialog.openFile(activity, model)
        }

        override fun onSelected(model: FileModel) {
            // no-op
        }
    }
}
