/*
 * Deletes the favourites for the request's stream type once the user confirms, then clears the
 * cached favourites for that type and shows a success toast. Requests with version 4 or above
 * delete rows from the favourite table for the current user through the shared DatabaseHelper2.
 * Lower versions go through DatabaseHelper.deleteFavourites. Cancelling does nothing.
 */
package app.listeners

import app.callbacks.ClearCallback
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import app.models.DeleteRequest
import app.core.AppUtils
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.super4k.R

class ClearDataCallback(private val request: DeleteRequest, private val activity: ClearActivity) : ClearCallback {

    override fun onConfirm() {

        if (request.version >= 4) {
            val db = DatabaseHelper2.getInstance()
            val streamType = request.streamType
            try {
                db.database = db.getWritableDatabase()
                val table = StreamQueries.getTableName("favourite")
                // If prefs is missing or holds no userId, "-1" is used as the user id.
                val userId = PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
                db.database?.delete(table, "stream_type=? AND userid=?", arrayOf(streamType.toString(), userId))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.database?.close()
            }
        } else {
            val db = DatabaseHelper(activity)
            db.deleteFavourites(request.streamType ?: "")
        }

        AppUtils.clearFavouriteCache(request.streamType)

        ToastUtils.showToast(activity.getString(R.string.delete_successfully), 2000, 0)
    }

    override fun onCancel() {
        // no-op
    }
}
