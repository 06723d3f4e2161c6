/*
 * Handles the answer to a clear prompt for a category screen. Either answer stops the
 * swipe-refresh spinner when the layout is present, and confirming also shows a toast chosen by
 * the fragment's type.
 */
package app.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.ClearCallback
import app.core.AppUtils
import com.velbevel.super4k.R

internal class SwipeRefreshClearListener(private val categoryFragment: CategoryFragment) :
    ClearCallback {
    override fun onCancel() {
        // The fragment's view can be null, so the layout is looked up again on each access and
        // skipped when it is missing.
        if (categoryFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout) != null) {
            categoryFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }

    override fun onConfirm() {
        if (categoryFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout) != null) {
            val cond1 = categoryFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)
            requireNotNull(cond1)
            if (cond1.isRefreshing) {
                categoryFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
        }
         // The plain and "_category" form of each type share a message. Any other type falls back
         // to the movie message.
         when (categoryFragment.type) {
            "movie_category", "movie" -> AppUtils.showToast(
                categoryFragment.activity, " drop only movie"
            )

            "series", "series_category" -> AppUtils.showToast(
                categoryFragment.activity,
                "drop only series"
            )

            "live", "live_category" -> AppUtils.showToast(
                categoryFragment.activity, " drop only live"
            )

            else -> AppUtils.showToast(
                categoryFragment.activity, " drop only movie"
            )
        }
    }

}
