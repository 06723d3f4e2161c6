/*
 * Shows a category list and a grid or list of streams for one content type, with debounced search
 * over both. Creation reads the type; onViewCreated then sets up the app bar, reads preferences,
 * sets the grid span and observes the view model before asking it for categories. Radio skips
 * categories and loads one fixed category instead. Category results pick a category, which
 * requests its streams, and stream results go to loadStreams, which reuses or creates one of two
 * adapters depending on the live item type preference. Adapters and cached views last only as long
 * as the view.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.StorageUtils
import app.database.StreamDao
import app.databinding.StreamLayoutBinding
import app.factory.ViewModelFactory
import app.callbacks.ActionListener
import app.listeners.LayoutUtils
import app.query.PrefsHolder
import app.velbetor.VelbeTorViewModel
import app.ui.adapters.StreamCategoryAdapter
import app.ui.adapters.ChannelListAdapter
import app.ui.adapters.StreamAdapter

import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StreamFragment : BaseCacheFragment() {

    lateinit var binding: StreamLayoutBinding
    /**
     * Maps view ids to looked-up views so repeated findCachedView calls skip findViewById; it is
     * emptied when the view is destroyed because the entries would point into the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()
    // State
    @JvmField var contentType = ""
    /**
     * Category whose streams are shown; it comes from the arguments and is preferred over the
     * first category when categories arrive.
     */
    @JvmField var selectedCategory: CategoryModel? = null
    /**
     * Both lists are replaced wholesale by the view model observers: categories feeds the side
     * list, streams feeds whichever adapter loadStreams picks.
     */
    @JvmField var categories = ArrayList<CategoryModel>()
    @JvmField var streams = ArrayList<StreamDataModel>()
    // Adapters & ViewModel
    private var viewModel: VelbeTorViewModel? = null
    /**
     * categoryAdapter is rebuilt on every setupCategoryList call; gridAdapter serves live with
     * item type 1 and streamAdapter serves every other case.
     */
    @JvmField var categoryAdapter: StreamCategoryAdapter? = null
    @JvmField var gridAdapter: ChannelListAdapter? = null
    @JvmField var streamAdapter: StreamAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    // Handler & Runnable
    var handler: Handler? = null
    var refreshRunnable: Runnable? = null
    // Flags
    @JvmField var loaded = false
    /**
     * isSmallView true means the category column is shown and spans are tuned for it; isGridMode
     * is false only for live with item type 1, which gets one or two columns.
     */
    @JvmField var isSmallView = true
    @JvmField var isGridMode = true
    // Labels (Translations)
    var recentWatchLabel = "Recent Watch"
    var favoritesLabel = "FAVORITES"
    var allLabel = "all"
    var uncategorizedLabel = "UnCategories"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = ViewModelFactory(StreamDao())
        viewModel = ViewModelProvider(this, factory)[VelbeTorViewModel::class.java]
        // Saved state wins over arguments so the type survives recreation; with neither, the
        // fragment shows movies.
        contentType = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "movie"
        } else {
            arguments?.getString("type") ?: "movie"
        }
        // Only the type is saved, so after recreation the category is read from the arguments
        // again.
        selectedCategory = arguments?.getParcelable("model")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View {
        binding = StreamLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        viewCache.clear()
        // The adapters were set on the old list; the next load builds them for the new one.
        gridAdapter = null
        streamAdapter = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", contentType)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        (findCachedView(R.id.rl_ads) as RelativeLayout?)?.visibility = View.GONE
        val ctx = context
        if (ctx == null || AppUtils.isTelevision(ctx)) {
            (findCachedView(R.id.rl_ads2) as RelativeLayout?)?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: setupSettings reads isSmallView before the icon and category column are
        // set, setupLabels runs before loadCategories uses the labels, setupViewTypeToggle sets
        // isGridMode before setupLayoutManager reads it, and observers are attached before the
        // first load request.
        setupUIVisibility()
        setupSettings()
        setupListeners()
        setupLabels()
        setupViewTypeToggle()
        setupLayoutManager()
        setupObservers()

        // Radio has no category list, so it loads streams for a fixed category straight away.
        if (contentType == "radio") {
            setupRadioMode()
        } else {
            binding.progressBar.visibility = View.VISIBLE
            viewModel?.loadCategories(
                contentType, uncategorizedLabel, recentWatchLabel, favoritesLabel, allLabel
            )
        }
        StorageUtils.showSorryImage(context, binding.noDataLayout.findViewById<ImageView>(R.id.gifImage))
    }

    fun findCachedView(viewId: Int): View? {
        // getOrPut is inline, so the return inside the lambda returns null from findCachedView
        // itself: when there is no root view or no such child, nothing is cached and the lookup is
        // tried again next call.
        return viewCache.getOrPut(viewId) {
            view?.findViewById<View>(viewId) ?: return null
        }
    }

    private fun setupUIVisibility() {
        // Radio hides menu, drawer, category selector and category column and shows a back button
        // with a fixed title; other types show menu and drawer and hide the title and back button.
        if (contentType == "radio") {
            binding.appBar.findViewById<ImageView>(R.id.ivMenu)?.visibility = View.GONE
            binding.appBar.findViewById<ImageView>(R.id.ivDrawerMenu)?.visibility = View.GONE
            binding.appBar.findViewById<LinearLayout>(R.id.ll_select_categories)
                .visibility = View.GONE
            binding.llCategories?.visibility = View.GONE
            binding.appBar.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.radio)
            binding.appBar.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
            binding.appBar.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            binding.appBar.findViewById<View>(R.id.appBarTopStatus)?.visibility = View.GONE
        } else {
            binding.appBar.findViewById<ImageView>(R.id.ivMenu)?.visibility = View.VISIBLE
            binding.appBar.findViewById<ImageView>(R.id.ivDrawerMenu)?.visibility = View.VISIBLE
            binding.appBar.findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
            binding.appBar.findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            binding.appBar.findViewById<View>(R.id.appBarTopStatus)?.visibility = View.VISIBLE
        }
    }

    private fun setupSettings() {
        isSmallView = PrefsHolder.prefs?.getBoolean("isStreamSmallView", true) ?: true
        updateMenuIcon()
    }

    fun setupLayoutManager() {
        // Old item views and pooled holders are dropped so none laid out for the previous span
        // count is reused.
        binding.recyclerView.removeAllViewsInLayout()
        binding.recyclerView.recycledViewPool.clear()
        var spanCount = 2
        context?.let {
            if (isGridMode) {
                // Base column count, adjusted below by device, type and small view. Tablet with 4
                // columns: live item type 3 with small view gives 6, another live item type with
                // small view gives 2, non-live with small view gives 4.
                val columns = AppUtils.getGridColumnCount(it)

                if (AppUtils.isTablet(it)) {
                    spanCount = when {
                        // If content is live, and live is NOT hidden
                        contentType == "live" && !PrefsHolder.isLiveHidden() -> {
                            if((PrefsHolder.prefs?.getInt("liveItemType",
                                    1) ?: 1) == 3){
                                columns + if (isSmallView) 2 else 1
                            }else{
                                columns - if (isSmallView) 2 else 1
                            }
                        }
                        // Otherwise (not live, or live is hidden)
                        else -> {
                            columns + if (isSmallView) 0 else 2
                        }
                    }
                }
                else if (AppUtils.isTelevision(it)) {
                    // TV with 4 columns: live that is not hidden gives 3 with small view; any
                    // other case gives 5 with small view and 6 without.
                    spanCount = if (contentType == "live" && !PrefsHolder.isLiveHidden()) {
                    // Specific logic ONLY for Live
                        if (isSmallView) columns - 1 else columns
                    } else {
                    // Logic for All other types (Movie, Series, etc.)
                        if (isSmallView) columns + 1 else columns + 2
                    }
                }
                else {
                    // Phones ignore small view and the hidden-live setting; live gets one extra
                    // column only for item type 3, and other types always get one extra.
                    spanCount = if (contentType == "live") {
                        val itemType = PrefsHolder.prefs?.getInt("liveItemType",
                            1) ?: 1
                        if (itemType == 3) columns + 1 else columns
                    } else {
                        columns + 1
                    }
                }
            } else {
                // List mode, set by setupViewTypeToggle for live item type 1: one column on
                // phones, two on tablets and TV.
                spanCount =
                    if (AppUtils.isTablet(it) || AppUtils.isTelevision(it)) 2 else 1
            }
        }
        // The subtractions can reach zero or below, e.g. a tablet with 2 columns minus 2, and
        // GridLayoutManager needs a span count of at least 1.
        if (spanCount <= 0) spanCount = 1
        layoutManager = GridLayoutManager(context, spanCount)
        binding.recyclerView.layoutManager = layoutManager
    }

    fun setupViewTypeToggle() {
        // Grid mode unless live item type 1 is selected
        isGridMode =
            (PrefsHolder.prefs?.getInt("liveItemType", 1) ?: 1) != 1

        // Only live shows the type icon; it reflects the current item type, with unknown values
        // shown like type 2.
        if (contentType == "live") {
            binding.appBar.findViewById<ImageView>(R.id.iv_type)?.visibility = View.VISIBLE
            context?.let { ctx ->
                val intType =
                    PrefsHolder.prefs?.getInt("liveItemType", 1) ?: 1

                // Icon for the current live item type
                val iconRes = when (intType) {
                    1 -> R.drawable.ic_grid_epg
                    2 -> R.drawable.ic_grid_view
                    3 -> R.drawable.ic_list_view
                    else -> R.drawable.ic_grid_view
                }

                val drawable = ContextCompat.getDrawable(ctx, iconRes)
                binding.appBar.findViewById<ImageView>(R.id.iv_type)
                    ?.setImageDrawable(drawable)
            }
        } else {
            // Hide toggle for non-live content
            isGridMode = true
            binding.appBar.findViewById<ImageView>(R.id.iv_type)?.visibility = View.GONE
        }

        binding.appBar.findViewById<ImageView>(R.id.iv_type)?.setOnClickListener {
            (requireActivity() as AppCompatActivity).onBackPressed()
        }
    }

    private fun setupObservers() {
        // Observers are bound to viewLifecycleOwner, so they detach with the view and are added
        // again on each onViewCreated.
        viewModel?.categories?.observe(
            viewLifecycleOwner, categoryListObserver
        )
        viewModel?.streams?.observe(
            viewLifecycleOwner, streamListObserver
        )
    }
    /**
     * Selecting the stored or first category starts its stream load and enables category search;
     * an empty result disables search and shows the no-data state instead, and setupCategoryList
     * then returns at once.
     */
    private val categoryListObserver = Observer<ArrayList<CategoryModel>> { newCategories ->
        categories = newCategories ?: ArrayList()
        if (categories.isNotEmpty()) {
            selectCategory(selectedCategory ?: categories[0])
            binding.etCategorySearch?.isEnabled = true
            binding.etCategorySearch?.hint = "${getString(R.string.search)} $contentType"
        } else {
            binding.etCategorySearch?.isEnabled = false
            binding.progressBar.visibility = View.GONE
            setLoading(false)
        }
        setupCategoryList()
    }
    /**
     * A null list is ignored and the previous streams stay on screen.
     */
    private val streamListObserver = Observer<ArrayList<StreamDataModel>> { list ->
        list?.let {
            streams = it
            loadStreams()
        }
    }
    private fun setupRadioMode() {
        // Synthetic category with a fixed id and type radio, passed to the view model by
        // loadCategoryStreams.
        val dbCat = CategoryModel()
        dbCat.categoryId = "-6"
        dbCat.categoryName = getString(R.string.radio)
        selectedCategory = dbCat
        selectedCategory?.categoryType = "radio"
        loadCategoryStreams()
    }

    fun loadCategoryStreams() {
        binding.progressBar.visibility = View.VISIBLE
        // A missing category id or type is sent as an empty string; the result arrives through
        // streamListObserver.
        viewModel?.loadStreamData(
            contentType, selectedCategory?.categoryId ?: "", selectedCategory?.categoryType ?: ""
        )
    }

    fun setupCategoryList() {
        if (categories.isEmpty()) return
        context?.let { ctx ->
            binding.rvCategories?.let { LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it) }
            // A new adapter is built on each call with the current selection, and its clicks go
            // through selectCategory, which reloads streams.
            categoryAdapter = StreamCategoryAdapter(
                categories, ctx, contentType, selectedCategory, object : StreamCategoryAdapter.OnCategoryClickListener {
                    override fun onCategoryClick(model: CategoryModel) {
                        selectCategory(model)
                    }
                })
            binding.rvCategories?.adapter = categoryAdapter
            // Scroll to selected
            for (i in categories.indices) {
                if (selectedCategory != null && categories[i].categoryId == selectedCategory!!.categoryId) {
                    binding.rvCategories?.scrollToPosition(i)
                }
            }
        }
    }

    fun selectCategory(model: CategoryModel?) {
        if (model == null) return
        selectedCategory = model
        // The app bar label follows the selection before the load starts; streams appear later
        // through the observer.
        binding.appBar.findViewById<TextView>(R.id.tv_cat_selection)?.text = selectedCategory?.categoryName ?: ""
        loadCategoryStreams()
    }

    fun loadStreams() {
        binding.progressBar.visibility = View.GONE
        // The item type is read on each call, so a changed preference switches to the other
        // adapter on the next load.
        val isLive = contentType == "live"
        val liveItemType =
            PrefsHolder.prefs?.getInt("liveItemType", 1) ?: 1
        // Live with liveItemType 1 uses the channel adapter. Every other case uses the stream
        // adapter, each created once per view and then updated in place.
        if (isLive && liveItemType == 1) {
            // Live channels with item type 1
            context?.let { ctx ->
                if (streams.isNotEmpty()) {
                    // setLoading(true) hides no-data and shows the list before the adapter is
                    // filled.
                    setLoading(true)
                    if (gridAdapter != null) {
                        gridAdapter?.updateList(streams)
                    } else {
                        gridAdapter = ChannelListAdapter(
                                ctx, streams, null, selectedCategory, false, StreamClickHandler(
                                    ctx, this@StreamFragment
                                )
                            )
                        binding.recyclerView.adapter = gridAdapter
                    }
                } else {
                    // An empty category clears the previous category's rows and shows no-data.
                    gridAdapter?.updateList(streams)
                    binding.noDataLayout.visibility = View.VISIBLE
                }
                // This also runs for an empty list, when gridAdapter may still be null and nothing
                // is registered.
                gridAdapter?.registerAdapterDataObserver(EmptyViewObserver(this@StreamFragment))
            }
        } else {
            // Other content and live item types
            if (streams.isNotEmpty()) {
                setLoading(true)
                if (streamAdapter != null) {
                    streamAdapter?.updateList(streams)
                } else {
                    // Creation needs a context; without one no adapter is set and the list stays
                    // as it was.
                    context?.let { ctx ->
                        streamAdapter = StreamAdapter(
                                streams, ctx, contentType, selectedCategory?.categoryId, true, StreamItemListener(
                                    ctx
                                )
                            )
                        // Pooled holders may come from the previous adapter, so the pool is
                        // cleared before the new one is attached.
                        binding.recyclerView.recycledViewPool.clear()
                        binding.recyclerView.adapter = streamAdapter
                    }
                }
            } else {
                streamAdapter?.updateList(streams)
                binding.noDataLayout.visibility = View.VISIBLE
            }
            // Shows no-data whenever the adapter reports a full change and has zero items.
            streamAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    binding.noDataLayout.visibility = if (streamAdapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * True shows the list and, except for radio, the category selector; false shows no-data and
     * hides the list, selector and category column.
     */
    fun setLoading(isSuccess: Boolean) {
        if (isSuccess) {
            binding.noDataLayout.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            if (contentType != "radio") {
                binding.appBar.findViewById<LinearLayout>(R.id.ll_select_categories)
                    ?.visibility = View.VISIBLE
            }
        } else {
            binding.noDataLayout.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.appBar.findViewById<LinearLayout>(R.id.ll_select_categories)
                ?.visibility = View.GONE
            binding.llCategories?.visibility = View.GONE
        }
    }

    // --- Filters ---
    fun onSearchQueryChanged(query: String) {
        // Typed search always passes delay true, so lists of any size are filtered; the item type
        // 1 check matches the adapter choice in loadStreams.
        if (contentType == "live" && (PrefsHolder.prefs?.getInt("liveItemType", 1) ?: 1) == 1) {
            filterStreams(query, true, true)
        } else {
            filterStreams(query, false, true)
        }
    }

    /**
     * Filters the adapter named by isLiveGrid, only when it holds items and no filter is running.
     * Lists of 5000 or more are filtered only when delay is true: a 6000-item list is filtered
     * from typed search but not from the search button, which passes false, while a 300-item list
     * is filtered from both. A missing adapter makes this a no-op.
     */
    fun filterStreams(query: String, isLiveGrid: Boolean, delay: Boolean) {
        if (isLiveGrid) {
            gridAdapter?.let {
                val list = it.fullList
                if (!list.isNullOrEmpty() && (list.size < 5000 || delay) && !it.isFilterActive) {
                    it.filter.filter(query)
                }
            }
        } else {
            streamAdapter?.let {
                val list = it.allStreams
                if (!list.isNullOrEmpty() && (list.size < 5000 || delay) && !it.isFiltering) {
                    it.filter.filter(query)
                }
            }
        }
    }

    // --- Helpers & Listeners ---
    private fun setupLabels() {
        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)
        allLabel = getString(R.string.all)
        uncategorizedLabel = getString(R.string.uncategories)
    }

    private fun setupListeners() {
        // Toggles the category column, rebuilding the list when returning to small view; unlike
        // ivMenu it neither saves the preference nor changes the grid span.
        binding.appBar.findViewById<LinearLayout>(R.id.ll_select_categories)
            ?.setOnClickListener {
            if (isSmallView) {
                isSmallView = false
            } else {
                isSmallView = true
                setupCategoryList()
            }
            updateMenuIcon()
        }
        binding.appBar.findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener {
            (requireActivity() as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
        }
        binding.appBar.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Toggles small view and saves it so later preference reads agree, then rebuilds the span
        // count and feeds the current streams to the adapter again.
        binding.appBar.findViewById<ImageView>(R.id.ivMenu)?.setOnClickListener {
            isSmallView = !isSmallView
            PrefsHolder.prefs?.edit {
                putBoolean("isStreamSmallView", isSmallView)
            }
            updateMenuIcon()
            setupLayoutManager()
            loadStreams() // Reload to adjust adapter
        }
        binding.appBar.findViewById<ImageView>(R.id.ivDrawerMenu)?.setOnClickListener {
            (activity as? DashboardActivity)?.openDrawer()
        }
        // Debounce state shared by the watchers and buttons below: a search runs only after the
        // text has stayed unchanged for SEARCH_DELAY, one second. Jobs run in the fragment's
        // lifecycleScope, so they end when the fragment is destroyed.
        var streamSearchJob: Job? = null
        var categorySearchJob: Job? = null
        val SEARCH_DELAY = 1000L
        binding.appBar.findViewById<EditText>(R.id.et_searchText)
            ?.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Cancel the previous job immediately when user types again
                    streamSearchJob?.cancel()
                    // Start a new job
                    streamSearchJob = lifecycleScope.launch {
                        delay(SEARCH_DELAY)
                        // The Editable is read when the delay ends, so the query is the text at
                        // that moment.
                        val query = s.toString()
                        onSearchQueryChanged(query)
                    }
                }
            })
        binding.etCategorySearch?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Cancel the previous job immediately when user types again
                categorySearchJob?.cancel()
                // Start a new job
                categorySearchJob = lifecycleScope.launch {
                    delay(SEARCH_DELAY)
                    val query = s.toString()
                    filterCategory(query)
                }
            }
        })
        binding.appBar.findViewById<ImageView>(R.id.ivSearch)?.setOnClickListener {
            // Cancel the delayed job if CLICK
            categorySearchJob?.cancel()
            filterCategory(binding.etCategorySearch?.text.toString())
        }
        binding.appBar.findViewById<ImageView>(R.id.ivFinalSearch)?.setOnClickListener {
            // Cancel the delayed job if CLICK
            streamSearchJob?.cancel()
            // The adapter that loadStreams uses for this type is checked; when it is missing or
            // empty, the virtual numpad opens with the current text instead of filtering.
            var hasResults = false
            if (contentType == "live" &&
                (PrefsHolder.prefs?.getInt("liveItemType", 1) ?: 1) == 1) {
                if (gridAdapter != null) {
                    hasResults = gridAdapter!!.itemCount > 0
                }
            } else {
                // For Movies/Series/Live List - Check List Adapter
                if (streamAdapter != null) {
                    hasResults = streamAdapter!!.itemCount > 0
                }
            }
            if (!hasResults) {
                childFragmentManager.showVirtualNumpad(
                    query = binding.appBar.findViewById<EditText>(R.id.et_searchText)
                        ?.text
                        .toString()
                )
            }else {
                // The grid path is chosen only when gridAdapter exists, and delay false leaves
                // lists of 5000 or more items unfiltered.
                filterStreams(
                    binding.appBar.findViewById<EditText>(R.id.et_searchText)
                        ?.text
                        .toString(),
                    gridAdapter != null && contentType == "live" &&
                            (PrefsHolder.prefs
                                ?.getInt("liveItemType", 1) ?: 1) == 1,
                    false,
                )
            }
        }

    }


    private fun filterCategory(constraint: String) {
        // With no adapter yet, which is the case before categories arrive, this does nothing.
        categoryAdapter?.filter?.filter(constraint)
    }

    /**
     * The cross icon shows while small view is on; the category column follows the same flag,
     * except for radio, whose column stays hidden.
     */
    fun updateMenuIcon() {
        context?.let { ctx ->
            val icon = if (isSmallView) R.drawable.ic_cross else R.drawable.ic_menu_unselected
            binding.appBar.findViewById<ImageView>(R.id.ivMenu)
                ?.setImageDrawable(
                ContextCompat.getDrawable(ctx, icon)
            )
        }
        if (contentType != "radio") {
            binding.llCategories?.visibility = if (isSmallView) View.VISIBLE else View.GONE
        }
    }

    /**
     * A stream tap opens the add-to-playlist dialog for that stream; the other callbacks do
     * nothing.
     */
    class StreamItemListener(private val context: Context) : StreamAdapter.StreamListener {
        override fun onStreamClick(model: StreamDataModel) {
            PlaylistDialogs.showAddToPlaylistDialog(context, model, PlaybackCallback())
        }
        override fun onFragmentAction(action: Int) {}
        override fun onListUpdated(streamType: String?) {}
    }

    class PlaybackCallback : ActionListener {
        override fun onActionComplete() {}
    }

    companion object
}
