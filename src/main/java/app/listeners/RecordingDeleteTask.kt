/*
 * Deletes a recording file from disk, removes its row from the activity's adapter by position, and
 * then reloads the file list from the activity.
 */
package app.listeners

import app.callbacks.ActionCallback
import com.velbevel.devplayer.activities.RecordingActivity
import java.io.File

class RecordingDeleteTask(
    private val path: String,
    private val activity: RecordingActivity,
    private val position: Int
) : ActionCallback {

    override fun onAction() {
        val file = File(path)
        if (file.exists()) file.delete()

        activity.apply {
            fileAdapter?.let { it ->
                try {
                    val newList = ArrayList(it.items)
                    // A position that is out of range throws here and is only logged; loadFiles
                    // still runs afterwards.
                    newList.removeAt(position)
                    it.updateItems(newList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        activity.loadFiles()
    }
}
