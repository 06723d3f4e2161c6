/*
 * Builds the home screen. The view model is created once in onCreate. onViewCreated then gives
 * each row list a horizontal layout manager and subscribes HomeDataObserver instances to six
 * LiveData sources and to the scroll view. It also starts separate main-thread coroutines for the
 * recently added movies, recently added series and backdrops, followed by the recently watched
 * loads. onResume reloads recently watched movies or series only when the matching AppFlags flag
 * is set. Playlist changes that come from dialogs and adapters end in refreshData, which reloads
 * playlist categories.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.callbacks.ActionListener
import app.callbacks.ItemActionListener
import app.core.AppFlags
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.StorageUtils
import app.factory.ViewModelFactory
import app.query.PrefsHolder
import app.database.StreamDao
import app.velbetor.RecentWatchMovieLoader
import app.velbetor.RecentWatchSeriesLoader
import app.velbetor.RecentlyAddedMovieLoader
import app.velbetor.RecentlyAddedSeriesLoader
import app.velbetor.VelbeTorViewModel
import app.velbetor.getBackDrop
import app.transformers.CardPagerTransformer
import app.ui.adapters.BackdropPagerAdapter
import app.ui.adapters.CategoryRowAdapter
import app.ui.adapters.StreamAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Home screen made of horizontal rows and a backdrop pager. Its data arrives through
 * VelbeTorViewModel LiveData, each handled by a HomeDataObserver with its own type number.
 */
class HomeFragment : Fragment(), StreamAdapter.StreamListener {

    /**
     * Apart from pagerAdapter and viewModel, none of these fields is assigned in this class. They
     * stay null until other code sets them, and every use here is null-safe.
     */
    var movieList: ArrayList<StreamDataModel>? = null
    var seriesList: ArrayList<StreamDataModel>? = null
    var favoriteList: ArrayList<StreamDataModel>? = null
    var recentWatchList: ArrayList<StreamDataModel>? = null
    var movieAdapter: StreamAdapter? = null
    var seriesAdapter: StreamAdapter? = null
    var favoriteAdapter: StreamAdapter? = null
    var recentWatchAdapter: StreamAdapter? = null
    var recentWatchSeriesList: ArrayList<StreamDataModel>? = null
    var pagerAdapter: BackdropPagerAdapter? = null
    var recentMovieAdapter: CategoryRowAdapter? = null
    var categoryList: ArrayList<CategoryModel>? = null
    var viewModel: VelbeTorViewModel? = null

    /**
     * The view model is created in onCreate, before any view exists, so that onViewCreated and
     * onResume can rely on it. ViewModelProvider returns the same instance for this fragment
     * across configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //init view model
        viewModel =
            ViewModelProvider(this, ViewModelFactory(StreamDao())).get(
                VelbeTorViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Each flag is cleared before its reload, so a flag that is set once triggers exactly one
     * reload.
     */
    override fun onResume() {
        if (AppFlags.isPlaylistLoaded) {
            AppFlags.isPlaylistLoaded = false
            loadMovies()
        }

        if (AppFlags.isSeriesLoaded) {
            AppFlags.isSeriesLoaded = false
            loadSeries()
        }

        super.onResume()
    }

    /**
     * Tapping a stream opens the add-to-playlist dialog, and playlist categories are reloaded when
     * the dialog completes. Nothing happens while context is null.
     */
    override fun onStreamClick(model: StreamDataModel) {
        val context = context
        if (context != null) {
            PlaylistDialogs.showAddToPlaylistDialog(context, model, object : ActionListener {
                override fun onActionComplete() {
                    refreshData()
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // HomeDataObserver also serves as the scroll listener, with type number 6.
        view.findViewById<NestedScrollView>(R.id.outer_nested_view)
            ?.setOnScrollChangeListener(HomeDataObserver(this, 6))
        StorageUtils.showSorryImage(context, view.findViewById<ImageView>(R.id.gifImage))
        // Every row scrolls horizontally, and its layout manager is set before any adapter
        // arrives.
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentSeries)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        view.findViewById<RecyclerView>(R.id.recyclerViewMoviefav)?.setLayoutManager(
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL, false
            )
        )
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentWatchMovie)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        view
            .findViewById<RecyclerView>(R.id.recyclerViewRecentWatchSeries)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))

        // The observers are bound to viewLifecycleOwner. They are removed when the view is
        // destroyed and registered again on the next onViewCreated, so they do not pile up.
        viewModel?.recentStreams?.observe(viewLifecycleOwner, HomeDataObserver(this, 0))
        viewModel?.favouriteStreams?.observe(viewLifecycleOwner, HomeDataObserver(this, 1))
        viewModel?.filteredStreams?.observe(viewLifecycleOwner, HomeDataObserver(this, 2))
        viewModel?.playlistCategories?.observe(viewLifecycleOwner, HomeDataObserver(this, 3))
        viewModel?.playlistStreams?.observe(viewLifecycleOwner, HomeDataObserver(this, 4))
        viewModel?.unCategorizedStreams?.observe(viewLifecycleOwner, HomeDataObserver(this, 5))



        //load recent added movie list
        viewModel?.let { vm ->
            CoroutineScope(Dispatchers.Main)
                .launch { RecentlyAddedMovieLoader(vm).load() }
        }
        //load recent added series list
        viewModel?.let { vm ->
            CoroutineScope(Dispatchers.Main)
                .launch { RecentlyAddedSeriesLoader(vm).load() }
        }
        //load backdrop list
        viewModel?.let { vm ->
            CoroutineScope(Dispatchers.Main)
                .launch { vm.getBackDrop() }
        }
        //load recent watch movie list
        loadMovies()
        //load recent watch series list
        loadSeries()

        // Playlist categories load here only outside local mode.
        if (!AppUtils.isLocalMode()) {
            //set Categories list
            viewModel?.loadPlaylistCategories()
        }
    }

    /**
     * loadMovies runs for every stream type, so a series type reloads both series and movies.
     */
    override fun onListUpdated(streamType: String?) {
        if (streamType == "series" || streamType == "recent_watch_series") {
            loadSeries()
        } else {
            loadMovies()
        }

        loadMovies()
    }

    /**
     * Redraws the movie, series and pager adapters for every action, and any non-zero action also
     * reloads playlist categories. For example, action 0 only redraws, while action 1 redraws and
     * then calls refreshData.
     */
    override fun onFragmentAction(action: Int) {
        movieAdapter?.notifyDataSetChanged()
        seriesAdapter?.notifyDataSetChanged()
        pagerAdapter?.notifyDataSetChanged()
        if (action != 0) {
            refreshData()
        }
    }

    /**
     * Launches RecentWatchMovieLoader in a new main-thread coroutine, with no preference or
     * local-mode check, unlike loadSeries.
     */
    fun loadMovies() {
        viewModel?.let { vm ->
            CoroutineScope(Dispatchers.Main)
                .launch { RecentWatchMovieLoader(vm).load() }
        }
    }

    /**
     * Skips the load when the hideRecentWatchSeries preference is true or the app is in local
     * mode. A missing preference store counts as not hidden.
     */
    fun loadSeries() {
        val hideRecentWatchSeries = PrefsHolder.prefs?.getBoolean(
            "hideRecentWatchSeries",
            false
        ) ?: false
        if (hideRecentWatchSeries) return
        if (!AppUtils.isLocalMode()) {
            viewModel?.let { vm ->
                CoroutineScope(Dispatchers.Main)
                    .launch { RecentWatchSeriesLoader(vm).load() }
            }
        }
    }

    /**
     * Installs a BackdropPagerAdapter for the list and attaches the indicator to the pager. When a
     * backdrop item is selected, the recent-movie row is redrawn, along with the series row for
     * the type "series" or the movie row for any other type. Exceptions are caught and printed, so
     * a failure leaves the pager without an adapter instead of stopping the screen.
     */
    fun setupPager(list: ArrayList<StreamDataModel>) {
        try {
            val cardPagerTransformer = CardPagerTransformer()
            // The adapter and indicator are set up only while the fragment is attached to an
            // activity. The page transformer is applied in either case.
            if (activity != null) {
                pagerAdapter = BackdropPagerAdapter(
                    requireActivity(),
                    list,
                    this,
                    object : ItemActionListener {
                        override fun onItemSelected(type: String) {
                            recentMovieAdapter?.notifyDataSetChanged()
                            if (type == "series") {
                                seriesAdapter?.notifyDataSetChanged()
                            } else {
                                movieAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                )

                view?.findViewById<ViewPager>(R.id.viewPager)
                    ?.setAdapter(pagerAdapter!!)
                view?.findViewById<ScrollingPagerIndicator>(R.id.indicator)
                    ?.attachToPager(view?.findViewById<ViewPager>(R.id.viewPager)!!)
            }
            view?.findViewById<ViewPager>(R.id.viewPager)
                ?.setPageTransformer(true, cardPagerTransformer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshData() {
        viewModel?.loadPlaylistCategories() //set Categories list
    }

    companion object {

        /**
         * A shared nullable slot that nothing in this class assigns.
         */
        var instance: HomeFragment? = null
    }
}
