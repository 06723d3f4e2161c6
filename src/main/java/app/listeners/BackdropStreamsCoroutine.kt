/*
 * Hands the backdrop stream list to a new DatabaseHelper2, built on the import activity, which
 * inserts them under the "backdrop" label.
 */
package app.listeners

import app.query.DatabaseHelper2
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.models.StreamDataModel
import java.util.ArrayList

fun saveBackdropStreams(activity: ImportActivity, backdrop: ArrayList<StreamDataModel>) {
    val databaseHandler = DatabaseHelper2(activity)
    databaseHandler.insertStreams(backdrop, "backdrop", false)
}
