/*
 * Deletes one episode's row from the recent-watch table for the current user, then tells the menu
 * callback with code 1.
 */
package app.core

import android.content.Context
import app.callbacks.ActionCallback
import app.callbacks.MenuActionCallback
import app.query.DatabaseHelper
import app.query.PrefsHolder
import com.velbevel.devplayer.models.EpisodeSeasonModel

class RecentWatchRemover(
    val context: Context,
    val model: EpisodeSeasonModel?,
    val callback: MenuActionCallback?
) : ActionCallback {

    override fun onAction() {

        val db = DatabaseHelper(context)
        // A null model gives the text "null" here, not a null id.
        val id: String = model?.id.toString()

        try {
            // The writable database is also stored on db.database before the delete; the user id
            // falls back to "-1" when prefs or the key are missing.
            db.writableDatabase.also { db.database = it }?.delete(
                "table_series_recent_watch",
                "episode_id=? AND userid=?",
                arrayOf(id, PrefsHolder.prefs?.getString("userId", "-1") ?: "-1")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when the delete throws.
            db.closeDatabase()
        }

        // Called whether or not the delete succeeded.
        callback?.onMenuAction(1)
    }
}
