/*
 * Hides the terms screen's progress bar once the web view reports load progress of 100.
 */
package app.listeners

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.velbevel.devplayer.activities.TermsConditionActivity
import com.velbevel.super4k.R

class TermsWebChromeClient(private val activity: TermsConditionActivity) : WebChromeClient() {
    override fun onProgressChanged(
        webView: WebView,
        newProgress: Int
    ) {
        // This findViewById result is non-null, so a layout without include_progress_bar makes the
        // call throw.
        if (newProgress == 100) activity.findViewById<View>(R.id.include_progress_bar).visibility =
            View.GONE
    }
}
