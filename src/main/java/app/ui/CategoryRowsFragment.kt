/*
 * Shows the categories of one content type as rows in a vertical list, with an empty-state layout
 * and pull-to-refresh. The type comes from saved state or arguments, defaulting to "movie", and is
 * passed to each adapter and to the view model's load. onViewCreated creates the view model,
 * adapter and swipe listener, reads localized labels, observes the view model's categories and
 * starts the first load. Before onViewCreated the view model is null, so loadCategories has no
 * effect. Views are found through a cache that is emptied when the view is destroyed.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cache.LiveCache
import app.cache.MovieCache
import app.cache.SeriesCache
import app.core.AppFlags
import app.core.StorageUtils
import app.database.StreamDao
import app.factory.ViewModelFactory
import app.velbetor.VelbeTorViewModel
import app.ui.adapters.CategoryRowAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R

class CategoryRowsFragment : Fragment() {

    /**
     * Holds a new instance each time updateEmptyState runs with a non-empty list; onViewCreated
     * sets the first one.
     */
    var adapter: CategoryRowAdapter? = null
    /**
     * The same list object is handed to every adapter created here and is read by updateEmptyState
     * and refreshCategories as the current data.
     */
    @JvmField var categories = ArrayList<CategoryModel>()
    @JvmField var type: String = "movie"
    /**
     * Maps view ids to views in the current hierarchy; onDestroyView clears it so a recreated view
     * is searched again.
     */
    private var viewCache = mutableMapOf<Int, View?>()
    /**
     * Last adapter that received the empty-state observer, compared by identity so each adapter
     * instance is registered once.
     */
    private var observedAdapter: CategoryRowAdapter? = null
    var viewModel: VelbeTorViewModel? = null

    /**
     * Fallback texts; onViewCreated replaces them with localized strings before the first load
     * passes them to the view model.
     */
    var recentWatchLabel = "Recent Watch"
    var favoritesLabel = "FAVORITES"
    var allLabel = "all"
    var uncategorizedLabel = "UnCategories"

    /**
     * Switches between the list and the empty layout according to categories. A non-empty list
     * also gets a new adapter and a cleared recycled view pool, so row views from the old adapter
     * are not reused.
     */
    fun updateEmptyState() {
        // Returns early when detached, since requireContext below would throw.
        context ?: return
        if (!isAdded) return

        if (categories.isNotEmpty()) {
            (findCachedView(R.id.recyclerView) as? RecyclerView)?.apply {
                visibility = View.VISIBLE
                recycledViewPool.clear()
            }
            findCachedView(R.id.includeNoDataLayout)?.visibility = View.GONE
            adapter = CategoryRowAdapter(categories, requireContext(), type, this).also { newAdapter ->
                (findCachedView(R.id.recyclerView) as? RecyclerView)?.adapter = newAdapter
            }
        } else {
            findCachedView(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
            (findCachedView(R.id.recyclerView) as? RecyclerView)?.visibility = View.GONE
        }

        // With an empty list no new adapter was made, so the current one keeps the observer it
        // already has.
        if (adapter !== observedAdapter) {
            observedAdapter = adapter
            adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    // Shows the empty layout when a full data change leaves the adapter with zero
                    // items.
                    findCachedView(R.id.includeNoDataLayout)?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * With isQueue true the data is reloaded through the view model. Otherwise the adapter gets
     * the current list, and an empty list also shows the empty layout and the sorry image.
     */
    fun refreshCategories(isQueue: Boolean) {
        if (isQueue) {
            loadCategories()
        } else {
            if (categories.isNotEmpty()) {
                adapter?.updateData(categories)
            } else {
                categories.clear()
                adapter?.updateData(categories)
                findCachedView(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
                StorageUtils.showSorryImage(
                    context,
                    findCachedView(R.id.gifImage) as? ImageView
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when request 1010 finished with RESULT_OK; any other result leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
            loadCategories()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments, so the type survives recreation; a missing
        // value in either falls back to "movie".
        type = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "movie"
        } else {
            arguments?.getString("type") ?: "movie"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cat, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = StreamDao()
        val factory = ViewModelFactory(repository)
        // Uses this fragment's own store, so the view model lasts as long as the fragment rather
        // than the activity.
        viewModel = ViewModelProvider(viewModelStore, factory)[VelbeTorViewModel::class.java]

        savedInstanceState?.let {
            type = it.getString("type") ?: "movie"
        }

        (findCachedView(R.id.recyclerView) as? RecyclerView)?.apply {
            // Inside apply, context refers to the RecyclerView's context.
            val currentContext = context
            layoutManager = LinearLayoutManager(currentContext, RecyclerView.VERTICAL, false)
            // Here adapter is the RecyclerView property, so the also block copies the new instance
            // into the fragment's field.
            adapter = CategoryRowAdapter(categories, requireContext(), type, this@CategoryRowsFragment).also {
                this@CategoryRowsFragment.adapter = it
            }
        }

        StorageUtils.showSorryImage(context, findCachedView(R.id.gifImage) as? ImageView)

        (findCachedView(R.id.swipeRefreshLayout) as? androidx.swiperefreshlayout.widget.SwipeRefreshLayout)?.apply {
            setColorSchemeResources(R.color.colorAccent)
            setProgressBackgroundColorSchemeResource(R.color.colorWhite)
            // The same handler class serves as the swipe listener here with argument 0 and as the
            // categories observer below with argument 1.
            setOnRefreshListener(ListRefreshHandler(this@CategoryRowsFragment, 0))
        }

        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)
        allLabel = getString(R.string.all)
        uncategorizedLabel = getString(R.string.uncategories)

        // Pull-to-refresh is turned off for the playlist type.
        if (type == "playlist") {
            (findCachedView(R.id.swipeRefreshLayout)
                    as? androidx.swiperefreshlayout.widget.SwipeRefreshLayout)?.isEnabled = false
        }

        (findCachedView(R.id.recyclerView) as? RecyclerView)?.visibility = View.VISIBLE
        // Starts with the list visible and the empty layout hidden.
        findCachedView(R.id.includeNoDataLayout)?.visibility = View.GONE

        // Bound to the view lifecycle, so observation stops when the view is destroyed and a
        // recreated view registers only its own observer.
        viewModel?.categories?.observe(viewLifecycleOwner, ListRefreshHandler(this, 1))

        // Must run after the labels above are set, because they are passed to the view model.
        loadCategories()
    }

    /**
     * Stores the type under the key that onCreate and onViewCreated read back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("type", type)
    }

    override fun onResume() {
        super.onResume()
        // For live, movie and series, a set loaded flag is cleared, that type's cache is set to
        // null and all rows are rebound. The movie branch checks isPlaylistLoaded. Other types,
        // such as playlist, do nothing here.
        when (type) {
            "live" -> {
                if (AppFlags.isLiveLoaded) {
                    AppFlags.isLiveLoaded = false
                    LiveCache.items = null
                    adapter?.notifyDataSetChanged()
                }
            }
            "movie" -> {
                if (AppFlags.isPlaylistLoaded) {
                    AppFlags.isPlaylistLoaded = false
                    MovieCache.items = null
                    adapter?.notifyDataSetChanged()
                }
            }
            "series" -> {
                if (AppFlags.isSeriesLoaded) {
                    AppFlags.isSeriesLoaded = false
                    SeriesCache.items = null
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    // Looks a view up once and caches it; missing views are not cached
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // When the fragment has no view, this.view is null and the lookup returns null.
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Shows the progress bar and asks the view model to load the current type with the four
     * labels; nothing in this method hides the bar again.
     */
    fun loadCategories() {
        findCachedView(R.id.include_progress_bar)?.visibility = View.VISIBLE
        viewModel?.loadCategories(type, uncategorizedLabel, recentWatchLabel, favoritesLabel, allLabel)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
