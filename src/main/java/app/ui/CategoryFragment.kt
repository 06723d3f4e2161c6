/*
 * Lists the categories of one content type in a RecyclerView and opens StreamActivity to search or
 * to show a chosen category. The type comes from saved state or the "type" argument and defaults
 * to "movie". onViewCreated wires the search, sort and swipe-refresh controls, observes the view
 * model's categories and calls loadCategories, which asks VelbeTorViewModel to load using
 * localized titles. Each emitted list reaches handleDataCategory, which builds a new adapter and
 * switches between the list and the no-data layout. updateLayoutManager chooses a grid or a linear
 * list by device class and runs when the view is created, on each emission and on configuration
 * changes.
 */
package app.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppUtils
import app.core.DialogHelper
import app.core.StorageUtils
import app.database.StreamDao
import app.factory.ViewModelFactory
import app.listeners.LayoutUtils
import app.velbetor.VelbeTorViewModel
import app.ui.adapters.CategoryListAdapter
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R

class CategoryFragment : Fragment(), View.OnClickListener,
    CategoryListAdapter.CategoryClickListener {

    var categoryAdapter: CategoryListAdapter? = null
    var categories: ArrayList<CategoryModel>? = null
    var type: String = "movie"
    /**
     * These defaults are replaced by localized strings in onViewCreated before the first load, and
     * loadCategories passes all four to the view model.
     */
    var recentWatchTitle: String = "Recent Watch"
    var favoritesTitle: String = "FAVORITES"
    var allTitle: String = "all"
    var unCategoriesTitle: String = "UnCategories"
    var viewModel: VelbeTorViewModel? = null

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = StreamDao()
        val factory = ViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory).get(VelbeTorViewModel::class.java)

        // Saved state wins over arguments, so the type stored by onSaveInstanceState survives
        // recreation; a missing key in either place falls back to "movie".
        type = when {
            savedInstanceState != null -> savedInstanceState.getString("type") ?: "movie"
            else -> arguments?.getString("type") ?: "movie"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cat, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type") ?: "movie"
        }

        view.findViewById<ImageView>(R.id.iv_search)?.let {
            it.setOnClickListener(this)
        }
        view.findViewById<ImageView>(R.id.iv_sort)?.let {
            it.setOnClickListener(this)
        }

        updateLayoutManager()
        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            setHasFixedSize(true)
        }
        StorageUtils.showSorryImage(context, view.findViewById<ImageView>(R.id.gifImage))

        recentWatchTitle = getString(R.string.recent_watch)
        favoritesTitle = getString(R.string.favorites)
        allTitle = getString(R.string.all)
        unCategoriesTitle = getString(R.string.uncategories)

        // The field outlives the view while the fragment instance lives, so it is set to an empty
        // list only when it is still null and an earlier list is kept.
        if (categories == null) {
            categories = arrayListOf()
        }
        val swipeRefreshLayout: SwipeRefreshLayout? =
            view.findViewById(R.id.swipeRefreshLayout)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorAccent)
        swipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.colorWhite)
        swipeRefreshLayout?.setOnRefreshListener {
            loadCategories()
        }

        // The list starts visible and the no-data layout hidden, until the first result decides
        // which of the two stays.
        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.includeNoDataLayout)?.apply {
            visibility = View.GONE
        }
        // Bound to viewLifecycleOwner, so the observer is removed with the view, and a recreated
        // view receives the latest value again when it registers.
        viewModel?.categories?.observe(
            viewLifecycleOwner,
            Observer { list ->
                handleDataCategory(list)
            }
        )
        loadCategories()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_search -> {
                val intent = Intent(context, StreamActivity::class.java)
                intent.action = "action_search"
                intent.putExtra("type", type)
                startActivity(intent)
            }

            R.id.iv_sort -> {
                context?.let { context ->
                    DialogHelper.showSortDialog(context, type, CategoryRefreshListener(this))
                }
            }
        }
    }

    override fun onCategoryClick(category: CategoryModel) {
        val intent = Intent(context, StreamActivity::class.java)
        // The model is tagged with this fragment's type before it is sent, so StreamActivity
        // receives the content type with it; this changes the same object the adapter holds.
        category.categoryType = type
        intent.putExtra("model", category)
        startActivity(intent)
    }

    private fun handleDataCategory(list: ArrayList<CategoryModel>?) {
        // A null list is treated as empty; when the adapter then reports itemCount 0,
        // includeNoDataLayout becomes VISIBLE and the RecyclerView GONE.
        val categoryList = list ?: arrayListOf()
        categories = categoryList
        // A new adapter is built for every emission and the list scrolls back to the top.
        // requireContext needs the fragment to be attached, which is true while the view-bound
        // observer is active.
        categoryAdapter = CategoryListAdapter(
            requireContext(), categoryList, type, this@CategoryFragment
        )
        updateLayoutManager()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = categoryAdapter
            scrollToPosition(0)
        }
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        val noDataLayout = view?.findViewById<View>(R.id.includeNoDataLayout)

        if (categoryAdapter?.itemCount == 0) {
            noDataLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            noDataLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
        // The swipe spinner and the progress bar are both hidden, whether or not the list is
        // empty.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE
    }

    /**
     * Called only when the host activity handles configuration changes itself; otherwise the
     * fragment is recreated, and onViewCreated sets the layout manager.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    fun loadCategories() {
        // Before the view exists, view is null, so only the load request is made.
        view?.findViewById<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        viewModel?.loadCategories(
            type,
            unCategoriesTitle,
            recentWatchTitle,
            favoritesTitle,
            allTitle
        )
    }

    fun updateLayoutManager() {
        // A linear manager is set first and then replaced: a tablet or TV gets a two-column grid,
        // and any other device a vertical, non-reversed linear layout from LayoutUtils. Without a
        // context, the first linear manager stays.
        view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.layoutManager = LinearLayoutManager(context)

        context?.let { context ->
            if (AppUtils.isTablet(context) || AppUtils.isTelevision(context)) {
                view?.findViewById<RecyclerView>(R.id.recyclerView)
                    ?.layoutManager = GridLayoutManager(context, 2)
            } else {
                view?.findViewById<RecyclerView>(R.id.recyclerView)
                    ?.let { recyclerView ->
                        LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, recyclerView)
                    }
            }
        }
    }
}
