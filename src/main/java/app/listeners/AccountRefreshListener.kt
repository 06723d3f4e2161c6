/*
 * Handles the result of an account refresh on the account info screen. Both outcomes hide the
 * progress bar, and only success shows the refreshed toast and redraws the account details.
 */
package app.listeners

import android.view.View
import android.widget.ProgressBar
import app.callbacks.LoginCallback
import app.core.CustomToast
import com.velbevel.devplayer.activities.AccountInfoActivity
import com.velbevel.super4k.R

class AccountRefreshListener(private val activity: AccountInfoActivity) : LoginCallback {
    override fun onSuccess() {
        activity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
        CustomToast.makeCustomToast(
            activity, activity.getString(R.string.Refreshed),
            2000, 1
        ).show()

        activity.showAccountInfo()
    }

    /**
     * The error text is ignored, so a failed refresh only stops the spinner and shows no message.
     */
    override fun onError(error: String?) {
        activity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
    }
}
