/*
 * When the user confirms, this looks up table_external_player for a row whose appname matches
 * appName. It inserts appName and packageName only if no such row is found, then shows a toast.
 * Cancelling does nothing. One BackupDatabaseHelper is created and stored on
 * activity.playerAdapter, and it serves both the read and the write. Each phase puts its open
 * database into helper.database and closes it in its own finally block. A failure during the
 * lookup counts as "not present", so an error in the read still leads to an insert attempt.
 */
package app.listeners

import android.content.ContentValues
import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClearCallback
import app.query.BackupDatabaseHelper
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.super4k.R

class AddExternalPlayerTask(
    val activity: ShowExternalPlayerListActivity,
    val appName: String,
    val packageName: String
) : ClearCallback {
    override fun onCancel() {
    }

    override fun onConfirm() {
        // A new helper replaces activity.playerAdapter on every confirm, so the write phase below
        // uses this same instance.
        activity.playerAdapter = BackupDatabaseHelper(activity.context)
        val helper = activity.playerAdapter!!

        // Look up whether a player with this app name is already stored
        val players = ArrayList<ExternalPlayerModelClass>()
        var cursor: Cursor? = null
        var playerExists: Boolean
        try {
            val database = helper.readableDatabase
            helper.database = database
            cursor = database?.rawQuery(
                "SELECT  * FROM table_external_player WHERE appname=?",
                arrayOf(appName)
            )
            // moveToFirst returns false on an empty result, which leaves players empty and
            // playerExists false.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val player = ExternalPlayerModelClass()
                    // Only column index 1 is copied. Just the number of matching rows decides the
                    // outcome.
                    player.name = cursor.getString(1)
                    players.add(player)
                } while (cursor.moveToNext())
            }
            playerExists = players.isNotEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception in the query is treated as "no match", which falls through to the
            // insert branch.
            playerExists = false
        } finally {
            cursor?.close()
            helper.database?.close()
        }

        if (!playerExists) {
            // This is the same object created above. The null check guards the write only if
            // playerAdapter was changed in the meantime.
            val writeHelper = activity.playerAdapter
            if (writeHelper != null) {
                try {
                    writeHelper.database = writeHelper.writableDatabase
                    val values = ContentValues()
                    values.put("appname", appName)
                    values.put("packagename", packageName)
                    writeHelper.database?.insert("table_external_player", null, values)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    writeHelper.database?.close()
                }
            }
            // Exceptions from the insert are caught above, so this toast appears whenever no match
            // was found.
            ToastUtils.showToast(
                appName + " " + activity.resources.getString(R.string.added_external_player),
                2000,
                1
            )
            // This does nothing if the layout has no recyclerView or the view has no adapter.
            activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        } else {
            ToastUtils.showToast(
                activity.getString(R.string.already_added),
                3000,
                3
            )
        }
    }
}
