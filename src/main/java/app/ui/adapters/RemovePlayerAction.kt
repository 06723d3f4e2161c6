/*
 * Removes an external player after the user confirms: the database row for the package is deleted,
 * and only when at least one row was deleted is the item at the stored position dropped from the
 * adapter's list and a success toast shown. An emptied list then makes the activity reload its
 * players.
 */
package app.ui.adapters

import app.callbacks.ClearCallback
import app.listeners.ToastUtils
import app.query.BackupDatabaseHelper
import com.velbevel.super4k.R

class RemovePlayerAction(
    val adapter: ExternalPlayerAdapter,
    val packageName: String,
    val position: Int
) : ClearCallback {

    override fun onConfirm() {
        val db = BackupDatabaseHelper(adapter.context)
        if (db.deleteByPackageName(packageName) > 0) {
            adapter.appList.removeAt(position)
            adapter.notifyDataSetChanged()
            adapter.notifyItemRangeRemoved(position, 1)
            if (adapter.appList.isEmpty()) {
                adapter.activity.loadPlayers()
            }
            ToastUtils.showToast(
                adapter.context.getString(R.string.removed_external_player),
                2000,
                1
            )
        } else {
            ToastUtils.showToast(" error on Removed player", 3000, 3)
        }
    }

    override fun onCancel() {}
}
