/*
 * Routes LiveData updates from the home screen into HomeFragment, with each instance fixed to one
 * kind. A row kind stores the incoming list on a fragment field and builds an adapter for the
 * matching RecyclerView row, while the pager kind hands its list to setupPager. The same class
 * also acts as a NestedScrollView listener that forwards the vertical offset to DashboardActivity.
 * An update is dropped when the fragment has no context.
 */
package app.ui

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.CategoryRowAdapter
import app.ui.adapters.StreamAdapter
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

/**
 * The home screen's data hand-off, one kind per row: 0 recently added movies, 1 recently added
 * series, 2 backdrops (the pager), 3 playlists, 4 recently watched movies, 5 recently watched
 * series; kind 6 follows the outer scroll to colour the dashboard's app bar.
 */
class HomeDataObserver(private val fragment: HomeFragment, private val kind: Int) :
    Observer<Any?>, NestedScrollView.OnScrollChangeListener {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        val context = fragment.context ?: return
        when (kind) {
            0 -> {
                // The list is stored before showRow looks up the view. If the view is gone, the
                // list is kept but showRow returns null, which clears the adapter field.
                fragment.movieList = value as ArrayList<StreamDataModel>?
                fragment.movieAdapter = showRow(R.id.recyclerViewRecentMovie, fragment.movieList, "movie", null)
            }
            1 -> {
                fragment.seriesList = value as ArrayList<StreamDataModel>?
                fragment.seriesAdapter = showRow(R.id.recyclerViewRecentSeries, fragment.seriesList, "series", null)
            }
            // A null value leaves the pager as it was.
            2 -> (value as ArrayList<StreamDataModel>?)?.let { fragment.setupPager(it) }
            3 -> {
                fragment.categoryList = value as ArrayList<CategoryModel>?
                val row = fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewMoviefav) ?: return
                val categories = fragment.categoryList
                // An empty list hides the row but still gets an adapter below. Only a null list
                // leaves the old adapter in place.
                row.visibility = if (categories.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (categories != null) {
                    fragment.recentMovieAdapter = CategoryRowAdapter(categories, context, "playlist", fragment)
                    row.adapter = fragment.recentMovieAdapter
                }
            }
            4 -> {
                // Both recently watched rows pass "-4" as the category id to StreamAdapter.
                fragment.recentWatchList = value as ArrayList<StreamDataModel>?
                fragment.recentWatchAdapter = showRow(R.id.recyclerViewRecentWatchMovie, fragment.recentWatchList, "recent_watch_movie", "-4")
            }
            5 -> {
                fragment.recentWatchSeriesList = value as ArrayList<StreamDataModel>?
                fragment.favoriteAdapter = showRow(R.id.recyclerViewRecentWatchSeries, fragment.recentWatchSeriesList, "recent_watch_series", "-4")
            }
        }
    }

    /** Fills one horizontal row; an empty row is hidden. */
    private fun showRow(id: Int, list: ArrayList<StreamDataModel>?, type: String, categoryId: String?): StreamAdapter? {
        val context = fragment.context ?: return null
        val row = fragment.view?.findViewById<RecyclerView>(id) ?: return null
        row.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        // An empty list still gets an adapter while its row is hidden. A null list returns null
        // and clears the fragment's adapter field.
        if (list == null) return null
        val adapter = StreamAdapter(list, context, type, categoryId, false, fragment)
        row.adapter = adapter
        return adapter
    }

    /**
     * Only scrollY is used. Nothing happens when the host activity is not a DashboardActivity.
     */
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        (fragment.activity as? DashboardActivity)?.updateAppBarForScroll(scrollY)
    }
}
