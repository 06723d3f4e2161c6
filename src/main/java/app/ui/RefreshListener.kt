/*
 * Handles the answer to a clear prompt for CategoryRowsFragment. Both confirm and cancel stop the
 * swipe-refresh spinner, and confirm also shows a toast chosen from the fragment's type.
 */
package app.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.core.AppUtils
import app.callbacks.ClearCallback

import com.velbevel.super4k.R

class RefreshListener(private val fragment: CategoryRowsFragment) : ClearCallback {
    override fun onConfirm() {
        (fragment.findCachedView(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)
            ?.also { if (it.isRefreshing) it.isRefreshing = false }

        // The category and plain forms of a type share one message, and any unmatched type gets
        // the movie message.
        when (fragment.type) {
            "series", "series_category" -> AppUtils.showToast(fragment.activity, "drop only series")
            "live_category", "live" -> AppUtils.showToast(fragment.activity, " drop only live")
            "movie_category", "movie" -> AppUtils.showToast(fragment.activity, " drop only movie")
            else -> AppUtils.showToast(fragment.activity, " drop only movie")
        }
    }
    override fun onCancel() {
        (fragment.findCachedView(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing =
            false
    }
}
