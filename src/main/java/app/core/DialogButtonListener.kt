/*
 * Handles clicks on a dialog button, choosing the action from mode. Every branch dismisses the
 * dialog. The two-argument constructor fixes mode to 0, so its listener ends the app.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Process
import android.view.View
import com.velbevel.devplayer.activities.AppActivity
import kotlin.system.exitProcess

class DialogButtonListener(
    val activity: Activity,
    val dialog: Dialog,
    val mode: Int
) : View.OnClickListener {

    /**
     * Takes the dialog first, unlike the primary constructor, and always uses mode 0.
     */
    constructor(
        dialog: Dialog,
        activity: Activity
    ) : this(activity, dialog, 0)

    // mode: 0 exits the app, 1 runs the activity action, anything else copies the contact e-mail
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The dialog is dismissed first, then every activity in the affinity is finished
                // and the task removed before the process is killed; exitProcess never returns.
                dialog.dismiss()
                activity.finishAffinity()
                activity.finishAndRemoveTask()
                Process.killProcess(Process.myPid())
                exitProcess(1)

            }
            1 -> {
                // Runs the action before dismissing, so the dialog is still showing while it
                // starts.
                AppUtils.launchAction(activity)
                dialog.dismiss()

            }
            else -> {
                // Failures from the clipboard or the toast are caught and printed, so the dismiss
                // below still runs.
                try {
                    val clipboard: ClipboardManager =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", "contact@mail.example")
                    clipboard.setPrimaryClip(clip)
                    // Uses the application context from AppActivity, a duration of 2000 and type
                    // 1, the success style.
                    CustomToast.makeCustomToast(
                        AppActivity.getAppContext(),
                        "Email Copied",
                        2000,
                        1
                    ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog.dismiss()

            }
        }

    }
}
