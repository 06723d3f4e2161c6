/*
 * Shows one stream type (such as live, movie or radio) as a side list of categories next to a grid
 * of streams, with data coming from a view model. onCreate works out the stream type from the
 * intent, sets up the view-type toggle and the layout manager, and observes the category and
 * stream LiveData. It then either loads radio streams under a fixed category or asks the view
 * model for categories. The adapter builders read the categories and streamList fields, so those
 * must be filled before the builders run. Both the adapter choice and the search filter depend on
 * the "liveItemType" preference: live streams with value 1 use ChannelListAdapter, and every other
 * case uses StreamAdapter.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionListener
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.ThemeHelper
import app.core.StorageUtils
import app.database.StreamDao
import app.listeners.BaseActivity
import app.listeners.LayoutUtils
import app.listeners.NoDataObserver
import app.listeners.StreamActionClickListener
import app.listeners.StreamFilterWatcher
import app.listeners.StreamLiveDataObserver
import app.listeners.StreamSearchWatcher
import app.listeners.StreamSelectionListener
import app.query.PrefsHolder
import app.velbetor.VelbeTorViewModel
import app.ui.adapters.StreamCategoryAdapter
import app.ui.adapters.ChannelListAdapter
import app.ui.adapters.StreamAdapter
import app.factory.ViewModelFactory
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.stream_layout.*

class StreamActivity : BaseActivity() {

    // Replaced by a new manager on every setupGridLayout call.
    var gridLayoutManager: GridLayoutManager? = null
    @JvmField var categoryAdapter: StreamCategoryAdapter? = null
    // Used only for live streams when liveItemType is 1. It is created once and then refreshed
    // with updateList.
    @JvmField var gridAdapter: ChannelListAdapter? = null
    // Used for every case that gridAdapter does not cover, and likewise reused through updateList.
    @JvmField var listAdapter: StreamAdapter? = null

    @JvmField var isSearchOpen = false

    // Supplies the category id and type that loadStreams sends; when it is null, empty strings are
    // sent.
    @JvmField var selectedCategory: CategoryModel? = null
    // When true, onResume does not move focus to the back button.
    var openedFromSearch = false
    @JvmField var streamType: String = ""
    var viewModel: VelbeTorViewModel? = null

    var handler: Handler? = null
    var runnable: Runnable? = null

    @JvmField var streamList: ArrayList<StreamDataModel>? = null
    @JvmField var categories: ArrayList<CategoryModel>? = null
    // These English defaults are replaced by string resources in onCreate and passed to
    // loadCategories as labels.
    var recentWatchTitle: String = "Recent Watch"
    var favoritesTitle: String = "FAVORITES"
    var allTitle: String = "all"
    var uncategorizedTitle: String = "UnCategories"

    // Read from the "isStreamSmallView" preference, defaulting to true. It controls whether the
    // side category list is visible, the radio menu icon and the column count.
    @JvmField var isSmallView = true
    // Ends up false only for live streams with liveItemType 1. In that case setupGridLayout uses 2
    // columns on TV or tablet and 1 elsewhere.
    @JvmField var isListMode: Boolean = true

    // Either orientation recreates the activity, so layout, column count and adapters are rebuilt
    // from scratch.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE -> {
                recreate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.stream_layout)

        val factory = ViewModelFactory(StreamDao())
        viewModel = ViewModelProvider(this, factory)[VelbeTorViewModel::class.java]

        tv_title?.visibility = View.GONE
        ivMenu?.visibility= View.VISIBLE
        ll_select_categories?.setOnClickListener(StreamActionClickListener(this, 0))
        iv_sort?.setOnClickListener(StreamActionClickListener(this, 1))
        ivBack?.setOnClickListener(StreamActionClickListener(this, 2))

        // Falls back to true when the preferences holder is null.
        isSmallView = PrefsHolder.prefs?.getBoolean("isStreamSmallView", true)?:true
        // streamType is still empty at this point, so the radio icon branch cannot run here; only
        // the side list visibility is applied.
        updateSideMenuState()
        ivMenu?.setOnClickListener(StreamActionClickListener(this, 3))
        recentWatchTitle = getString(R.string.recent_watch)
        favoritesTitle = getString(R.string.favorites)
        allTitle = getString(R.string.all)
        uncategorizedTitle = getString(R.string.uncategories)
        et_searchText?.addTextChangedListener(StreamSearchWatcher(this))
        etCategorySearch?.addTextChangedListener(StreamFilterWatcher(this))
        ivSearch?.setOnClickListener(StreamActionClickListener(this, 5))
        ivFinalSearch?.setOnClickListener(StreamActionClickListener(this, 6))

        // Check if activity was launched from search
        val action = intent?.action
        // The "action_search" action simulates a tap on the search button and suppresses the focus
        // move in onResume.
        if (!action.isNullOrEmpty() && action == "action_search") {
            ivSearch?.performClick()
            openedFromSearch = true
        } else
            openedFromSearch = false

        // Extract streaming data from intent
        selectedCategory = intent?.getParcelableExtra("model")
        // Type resolution: with no category, the "type" extra is used, or "movie" if it is
        // missing. A category with type "live" gives "live", and a category with an empty type
        // falls back to the extra.
        if (selectedCategory == null) {
            streamType = intent.getStringExtra("type") ?: "movie"
        } else {
            streamType = selectedCategory?.categoryType ?: "movie"
            if (streamType.isEmpty()) {
                onEmptyStreamType()
            }
        }

        // This must run before setupGridLayout, because the column count reads the isListMode flag
        // set here.
        setupViewTypeToggle()
        setupGridLayout()
        // The same observer class is registered for both LiveData, tagged 0 for categories and 1
        // for streams.
        viewModel?.categories?.observe(this, StreamLiveDataObserver(this, 0))
        viewModel?.streams?.observe(this, StreamLiveDataObserver(this, 1))

        // Radio skips category loading: streams are requested at once under a built-in category
        // with id "-6".
        if (streamType == "radio") {
            selectedCategory = CategoryModel().apply {
                categoryId = "-6"
                categoryName = getString(R.string.radio)
                categoryType = "radio"
            }
            loadStreams()
        } else {
            // The progress bar is shown until the loaded data is handled elsewhere.
            include_progress_bar?.visibility = View.VISIBLE
            viewModel?.loadCategories(
                streamType,
                uncategorizedTitle,
                recentWatchTitle,
                favoritesTitle,
                allTitle
            )
        }

        StorageUtils.showSorryImage(this, gifImage)
    }

    override fun onResume() {
        super.onResume()
        if (!openedFromSearch) {
            ivBack?.requestFocus()
            ivBack?.requestFocusFromTouch()
        }
        hideLayouts(rl_ads,rl_ads2)
    }

    /** A category with no type of its own takes the "type" extra, as an intent without a category does. */
    private fun onEmptyStreamType() {
        streamType = intent.getStringExtra("type") ?: "movie"
    }

    // A null click is ignored and keeps the current selection.
    fun selectCategory(clickedItem: CategoryModel?) {
        clickedItem ?: return
        selectedCategory = clickedItem
        tv_cat_selection?.text = selectedCategory?.categoryName ?: ""
        loadStreams()
    }


    // Requests streams for the current type and category; the results arrive through the streams
    // LiveData observer.
    fun loadStreams() {
        include_progress_bar?.visibility = View.VISIBLE
        viewModel?.loadStreamData(
            streamType,
            selectedCategory?.categoryId?:"",
            selectedCategory?.categoryType?:""
        )
    }

    // Picks the same adapter that setupStreamAdapter built, so the filter acts on the list
    // actually on screen.
    fun filterStreams(searchString: String) {
        if (streamType == "live") {
            val viewType = PrefsHolder.prefs?.getInt("liveItemType", 1)?:1
            if (viewType == 1) {
                applyFilter(searchString, isGridAdapter = true, isFromTextWatcher = true)
                return
            }
        }
        applyFilter(searchString, isGridAdapter = false, isFromTextWatcher = true)
    }

    // The menu icon changes only for radio, showing a cross while the side list is open.
    fun updateSideMenuState() {
        if (streamType == "radio") {
            ivMenu?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (isSmallView) R.drawable.ic_cross else R.drawable.ic_menu_unselected
                )
            )
        }
        sideCategories?.visibility = if (isSmallView) View.VISIBLE else View.GONE
    }

    // Icon choice by liveItemType: 1 gives the EPG grid icon, 3 gives the list icon, and any other
    // value gives the grid icon. Non-live types hide the toggle and force isListMode to true.
    fun setupViewTypeToggle() {
        isListMode = (PrefsHolder.prefs?.getInt("liveItemType", 1)?:1) != 1
        if (streamType == "live") {
            iv_type?.visibility = View.VISIBLE
            val liveItemType = PrefsHolder.prefs?.getInt("liveItemType", 1)?:1
            val icon = when (liveItemType) {
                1 -> R.drawable.ic_grid_epg
                3 -> R.drawable.ic_list_view
                else -> R.drawable.ic_grid_view
            }

            iv_type?.setImageDrawable(ContextCompat.getDrawable(this, icon))
        } else {
            isListMode = true
            iv_type?.visibility = View.GONE
        }
        iv_type?.setOnClickListener(StreamActionClickListener(this, 4))
    }

    // Example: on a TV showing live streams (live not hidden) with liveItemType 3, small view and
    // a default of 4 columns, the span is 4 + 2 = 6. With liveItemType 2 it would be 4 - 2 = 2.
    fun setupGridLayout() {
        // Old item views and pooled holders are dropped so views laid out for the previous span
        // are not reused.
        recyclerView?.removeAllViewsInLayout()
        recyclerView?.recycledViewPool?.clear()
        // Column count depends on device type, live item type and side menu state
        var spanCount = if (isListMode) {
            val defaultValue = AppUtils.getGridColumnCount(this)
            if (AppUtils.isTelevision(this)) {
                if (streamType == "live" && PrefsHolder.isLiveHidden().not()) {
                    val viewType =
                        PrefsHolder.prefs?.getInt("liveItemType", 1)?:1
                    if (viewType == 3)
                        defaultValue + (if (isSmallView) 2 else 1)
                    else
                        defaultValue - (if (isSmallView) 2 else 1)
                } else
                    defaultValue + (if (isSmallView) 0 else 2)
            } else if (AppUtils.isTablet(this)) {
                if (streamType == "live" && PrefsHolder.isLiveHidden().not()) {
                    if (isSmallView)
                        defaultValue - 1
                    else
                        defaultValue
                } else
                    defaultValue + (if (isSmallView) 1 else 2)
            } else {
                if (streamType == "live") {
                    val viewType =
                        PrefsHolder.prefs?.getInt("liveItemType", 1)?:1
                    defaultValue + (if (viewType == 3) 1 else 0)
                } else
                    defaultValue + 1
            }
        } else {
            if (AppUtils.isTelevision(this) || AppUtils.isTablet(this)) 2 else 1
        }

        // A negative or zero result is clamped to 1. For example, a default of 1 minus 2 gives -1,
        // which becomes 1.
        spanCount = if (spanCount > 0) spanCount else 1

        gridLayoutManager = GridLayoutManager(this, spanCount)
        recyclerView?.layoutManager = gridLayoutManager
    }

    fun setupCategoriesAdapter() {
        // With no categories, no layout manager or adapter is set on the category list.
        if (categories.isNullOrEmpty())
            return

        recyclerViewCategories?.let { LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it) }

        categoryAdapter =
            StreamCategoryAdapter(
                categories = categories!!,
                context = this,
                type = streamType,
                selectedCategory = selectedCategory,
                clickListener = object : StreamCategoryAdapter.OnCategoryClickListener {
                    override fun onCategoryClick(clickedItem: CategoryModel) {
                        selectCategory(clickedItem)
                    }
                }
            )

        recyclerViewCategories?.adapter = categoryAdapter
        // Scrolls to the entry whose id matches the selected category; if no id matches, no scroll
        // happens.
        categories?.forEachIndexed { index, item ->
            if (selectedCategory != null && selectedCategory?.categoryId == item.categoryId) {
                recyclerViewCategories?.scrollToPosition(index)
            }
        }
    }

    // An empty or null streamList leaves the current adapter and visibility unchanged. The adapter
    // is created on the first non-empty list and updated in place afterwards.
    fun setupStreamAdapter() {
        if (streamType == "live") {
            val liveItemType = PrefsHolder.prefs?.getInt("liveItemType", 1)?:1
            if (liveItemType == 1) {
                if (streamList.isNullOrEmpty().not()) {
                    toggleNoDataLayout(true)
                    if (gridAdapter != null) {
                        gridAdapter?.updateList(streamList!!)
                    } else {
                        val adapterListener = StreamSelectionListener(this, this)
                        gridAdapter = ChannelListAdapter(
                            this,
                            streamList!!,
                            null,
                            selectedCategory,
                            false,
                            adapterListener
                        )
                        recyclerView?.adapter = gridAdapter
                    }
                }
                // Reached even when the list was empty; the observer is attached only if a grid
                // adapter exists.
                gridAdapter ?: return
                gridAdapter!!.registerAdapterDataObserver(NoDataObserver(this))
                return
            }
        }

        if (streamList.isNullOrEmpty().not()) {
            toggleNoDataLayout(true)
            if (listAdapter != null) {
                listAdapter!!.updateList(streamList!!)
            } else {
                // A stream click opens the add-to-playlist dialog; the other callbacks do nothing
                // here.
                val adapterListener = object : StreamAdapter.StreamListener{
                    override fun onFragmentAction(action: Int) {}
                    override fun onListUpdated(streamType: String?) {}
                    override fun onStreamClick(model: StreamDataModel) {
                        PlaylistDialogs.showAddToPlaylistDialog(
                            context = this@StreamActivity,
                            streamModel = model,
                            callBack = object : ActionListener{
                                override fun onActionComplete() {
                                }
                            })
                    }
                }

                listAdapter = StreamAdapter(
                    streams = streamList!!,
                    context = this,
                    type = streamType,
                    categoryId = selectedCategory?.categoryId,
                    isFullLayout = true,
                    listener = adapterListener
                )
                // Pooled holders from a previous adapter are cleared before this adapter is
                // attached.
                recyclerView?.recycledViewPool?.clear()
                recyclerView?.adapter = listAdapter
            }
        }
        // After a full data change, the no-data layout is shown only when the adapter exists and
        // holds zero items.
        listAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                includeNoDataLayout?.visibility =
                    if (listAdapter == null || listAdapter?.itemCount != 0) View.GONE else View.VISIBLE
            }
        })
    }

    // true means data is present: the list and category selector are shown and the no-data layout
    // is hidden; false does the reverse.
    fun toggleNoDataLayout(isEnable: Boolean) {
        if (isEnable) {
            includeNoDataLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            ll_select_categories?.visibility = View.VISIBLE
        } else {
            includeNoDataLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            ll_select_categories?.visibility = View.GONE
        }
    }

    // Lists of 5000 or more items are filtered only when forced
    fun applyFilter(searchString: String, isGridAdapter: Boolean, isFromTextWatcher: Boolean) {
        // The filter is skipped when no adapter exists, its full list is empty, or a filter is
        // already running. For example, 6000 items with isFromTextWatcher false are not filtered,
        // while the same call from the text watcher is.
        if (isGridAdapter) {
            gridAdapter?.let { adapter ->
                if (adapter.fullList.isNullOrEmpty() || (adapter.fullList.size >= 5000 && !isFromTextWatcher) || adapter.isFilterActive) return
                adapter.filter.filter(searchString)
            }
        } else {
            listAdapter?.let { adapter ->
                if (adapter.allStreams.isNullOrEmpty() || (adapter.allStreams.size >= 5000 && !isFromTextWatcher) || adapter.isFiltering) return
                adapter.filter.filter(searchString)
            }
        }
    }

    companion object {
        const val defaultState = 0
    }
}
