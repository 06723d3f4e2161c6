package app.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.callbacks.ActionCallback
import app.callbacks.SortSelectionCallback
import app.listeners.ToastUtils
import app.recording.callbacks.FileActionListener
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import java.io.File

/**
 * The small dialogs of the recordings screen and of the delete menus: confirm a delete, pick a
 * sort order, pick an action for one file, open a file in a video app.
 */
object DeleteConfirmDialog {

    /** Asks before deleting; the callback runs only on "yes". */
    @JvmStatic
    fun show(context: Context, callback: ActionCallback) {
        AlertDialog.Builder(context)
            .setMessage(R.string.are_you_sure_you_want_delete)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                callback.onAction()
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** Sort orders, in the order of R.array.recording_sort_options: name A-Z, name Z-A, newest, oldest. */
    @JvmStatic
    fun showSortDialog(activity: Activity, selected: Int, callback: SortSelectionCallback) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.sort)
            .setSingleChoiceItems(R.array.recording_sort_options, selected) { dialog, which ->
                dialog.dismiss()
                callback.onSortSelected(which)
            }
            .show()
    }

    @JvmStatic
    fun showFileOptions(activity: Activity, model: FileModel, i: Int, listener: FileActionListener) {
        AlertDialog.Builder(activity)
            .setTitle(File(model.filePath ?: "").name)
            .setItems(R.array.recording_file_options) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> listener.onOpen(model)
                    1 -> listener.onShare(model)
                    else -> listener.onDelete(model, i)
                }
            }
            .show()
    }

    /** Hands the file to a video app through the app's FileProvider. */
    @JvmStatic
    fun openFile(activity: Activity, model: FileModel) {
        try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(model.filePath ?: ""))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "video/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast(activity.getString(R.string.device_not_supported), 3000, 3)
        }
    }
}
