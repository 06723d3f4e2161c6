package app.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.callbacks.DialogActionCallback

/**
 * Asks whether to resume a title from its stored position. The choice goes to the callback as
 * 1 (start over), 2 (resume) or 3 (leave); cancelling the dialog counts as leaving.
 */
object ResumeDialogHelper {
    @JvmStatic
    fun show(activity: Activity, title: String, callback: DialogActionCallback) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(arrayOf("Start over", "Resume")) { _, which -> callback.onAction(which + 1) }
            .setOnCancelListener { callback.onAction(3) }
            .show()
    }
}
