/*
 * Links an ActionCallback to a CategoryFragment: the sort-setting lookup uses the normalized type,
 * while the choice of cache to clear uses the fragment's raw type string.
 */
package app.ui

import app.cache.LiveCache
import app.cache.MovieCache
import app.cache.SeriesCache
import app.callbacks.ActionCallback
import app.core.AppUtils
import app.query.StreamQueries

internal class CategoryRefreshListener(private val categoryFragment: CategoryFragment) :
    ActionCallback {
    override fun onAction() {
        // sort setting "0" drops the cached data, otherwise the adapter is refreshed
        if ((StreamQueries.getSortSetting(
                AppUtils.normalizeType(
                    categoryFragment.type
                )
            )) == "0"
        ) {
             // The match is on the raw type. Any value other than "live" or "series", including an
             // unknown one, clears the movie cache.
             when (categoryFragment.type) {
                "movie" -> MovieCache.items = null
                 "live" -> LiveCache.items = null
                 "series" -> SeriesCache.items = null

                else -> MovieCache.items = null
            }
        } else {
            // When the adapter is still null, nothing happens on this branch.
            if (categoryFragment.categoryAdapter != null) {
                categoryFragment.categoryAdapter?.notifyDataSetChanged()
            }
        }
    }
}
