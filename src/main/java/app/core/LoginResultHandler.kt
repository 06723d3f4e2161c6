/*
 * Acts on a login result for an activity. Both outcomes close the shared loading dialog; success
 * replaces the task with ImportActivity, and failure shows a toast.
 */
package app.core

import android.app.Activity
import android.content.Intent
import app.callbacks.LoginCallback
import app.listeners.ToastUtils
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.ImportActivity

class LoginResultHandler(val activity: Activity) : LoginCallback {
    override fun onSuccess() {
        LoadingDialog.dismissLoading()
        PrefsHolder.editor?.putBoolean("userLogin", true)
        PrefsHolder.editor?.apply()
        val intent = Intent(activity, ImportActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onError(error: String?) {
        LoadingDialog.dismissLoading()
        // A null or empty message only closes the dialog, with no toast.
        if (!error.isNullOrEmpty()) ToastUtils.showToast(error, 3000, 3)
    }
}
