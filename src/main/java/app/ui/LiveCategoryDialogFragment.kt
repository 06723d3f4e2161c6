/*
 * Shows a transparent, full-screen dialog where the user picks a live-channel category and sees
 * that category's streams. newInstance packs the current stream and category into one parcelable
 * argument, and onCreate unpacks them, dismissing the dialog if either is missing. onViewCreated
 * seeds streamCategoryModel from those arguments, observes the view model's categories and
 * streams, and starts a main-thread coroutine to load categories; onDestroyView cancels it.
 * selectCurrentCategory marks the matching entry in categories, then setupCategoryList rebuilds
 * the list and refreshStreams requests streams for streamCategoryModel. Views are found through
 * viewCache, which is emptied when the view is destroyed.
 */
package app.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.StreamDao
import app.factory.ViewModelFactory
import app.velbetor.VelbeTorViewModel
import app.velbetor.getLiveChannelCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.adapters.CategoryAdapter
import app.ui.adapters.ChannelListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.CategoryStreamModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

/**
 * 直播分类对话框
 * 展示分类列表
 */
class LiveCategoryDialogFragment : DialogFragment() {

    /** 传入的当前流 */
    var streamModel: StreamDataModel? = null

    /** 分类与流数据的 ViewModel */
    var viewModel: VelbeTorViewModel? = null

    /** The live category load, cancelled with the view. */
    private var categoryJob: Job? = null

    var selectedPosition = 0

    /** 视频列表适配器 */
    var streamAdapter: ChannelListAdapter? = null

    /** 传入的分类 */
    var category: CategoryModel? = null

    /** 当前选中的分类 */
    var streamCategoryModel: CategoryModel? = null

    /** 分类列表适配器 */
    var categoryAdapter: CategoryAdapter? = null

    /**
     * 用于缓存FindViewById，提高性能。
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /** 收藏分类标题 */
    var favouritesText: String = "FAVORITES"

    /** 未分类标题 */
    var unCategoriesText: String = "UnCategories"

    /** 保存所有分类列表 */
    val categories = ArrayList<CategoryModel>()

    /** 保存所有流列表 */
    val streams = ArrayList<StreamDataModel>()

    /**
     * 找到现在的分类
     */
    fun selectCurrentCategory() {
        try {
            // A selected category id of "-3" is handled apart: the list only scrolls to the top
            // and no entry in categories is marked.
            if (streamCategoryModel != null && streamCategoryModel?.categoryId == "-3") {
                (findCachedViewById(R.id.recyclerViewCat) as? RecyclerView)?.scrollToPosition(0)
            } else {
                // Linear scan that stops at the first entry with the stream's category id; if none
                // matches, streamCategoryModel keeps the placeholder set in onViewCreated.
                for (index in categories.indices) {
                    val category = categories[index]
                    // streamModel must be set here; the !! throws otherwise and the catch below
                    // absorbs it.
                    if (category.categoryId == (streamModel!!.categoryId ?: 0)) {
                        // The list entry itself becomes streamCategoryModel, so setupCategoryList
                        // hands the adapter the same object that is in categories.
                        streamCategoryModel = category.apply { isSelected = true }
                        (findCachedViewById(R.id.recyclerViewCat) as? RecyclerView)?.scrollToPosition(index)
                        break
                    }
                }
            }

            // Runs after the selection is settled so the adapter is built with it, and streams are
            // then loaded for that category.
            setupCategoryList()
            refreshStreams()
        } catch (e: Exception) {
            // On any failure the list is not rebuilt and no stream load is requested.
            e.printStackTrace()
        }
    }

    /** 创建分类列表，关联选中项和选中回调 */
    fun setupCategoryList() {
        (findCachedViewById(R.id.recyclerViewCat) as? RecyclerView)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Without a context (fragment detached) no adapter is created, though the layout manager
        // was already set above.
        context?.let { context ->
            categoryAdapter =
                CategoryAdapter(categories, context, streamCategoryModel, findCachedViewById(R.id.recyclerViewCat) as RecyclerView?, "live", object :
                    CategoryAdapter.CategoryClickListener {
                    override fun onCategoryClick(category: CategoryModel) {
                        // A click replaces the selection and reloads streams for the clicked
                        // category.
                        streamCategoryModel = category
                        refreshStreams()
                    }
                })
            (findCachedViewById(R.id.recyclerViewCat) as? RecyclerView)?.adapter = categoryAdapter
            // Scrolls to the first entry whose id equals the selected id; return ends the search
            // at that match.
            for (i in categories.indices) {
                if (streamCategoryModel?.categoryId == categories[i].categoryId) {
                    (findCachedViewById(R.id.recyclerViewCat) as? RecyclerView)
                        ?.scrollToPosition(i)
                    return
                }
            }
        }

    }
    companion object {
        const val DEFAULT_STYLE = 0

        /**
         * 创建一个 `LiveCategoryDialogFragment` 实例，包含流和分类模型。
         *
         * @param streamDataModel 流数据模型。
         * @param categoryModel 分类模型。
         * @return 包含所提供数据的 `LiveCategoryDialogFragment` 实例。
         */
        @JvmStatic
        fun newInstance(streamDataModel: StreamDataModel,
                        categoryModel: CategoryModel?
        ): LiveCategoryDialogFragment {
            val fragment = LiveCategoryDialogFragment()
            val args = Bundle()
            // Both models travel in one CategoryStreamModel under the key "model", which onCreate
            // reads back; a null categoryModel makes onCreate dismiss.
            val customModel = CategoryStreamModel()
            customModel.categoryModel = categoryModel
            customModel.streamDataModel = streamDataModel
            args.putParcelable("model", customModel)
            fragment.arguments = args
            return fragment
        }
    }

    /** 刷新流列表 */
    fun refreshStreams() {
            // Nothing in this method hides the progress bar again.
            findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
            // A null category id is passed through unchanged when no category is selected.
            viewModel?.loadStreamData("live", streamCategoryModel?.categoryId, "live")
    }

    /**
     * 清空视图缓存。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The coroutine is launched on a plain CoroutineScope not tied to the fragment, so this
        // cancel is what stops a load that outlives the view.
        categoryJob?.cancel()
        categoryJob = null
        // Cached views belong to the destroyed hierarchy; clearing forces fresh lookups against
        // the next view.
        viewCache.clear()
    }


    /**
     * 初始化样式、ViewModel 和传入的参数。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        super.setStyle(STYLE_NO_TITLE, R.style.transparentDialogStyle)
        // The view model is scoped to this fragment and built through a factory around a new
        // StreamDao.
        viewModel = ViewModelProvider(this, ViewModelFactory(StreamDao())).get(
            VelbeTorViewModel::class.java
        )
        val content = arguments?.getParcelable<CategoryStreamModel>("model")
        streamModel = content?.streamDataModel
        category = content?.categoryModel
        if (streamModel != null && category != null) {
            // This size is replaced in onStart, which sets the window to match parent in both
            // directions.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        } else {
            // Reached when either the stream or the category argument is absent.
            dismiss()
        }
    }

    /** 创建并返回对话框的视图。 */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_cat_dialoge_fragment, container, true)
    }


    /**
     * 保存实例状态 。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putParcelable("model", streamModel)
            outState.putParcelable("model", streamCategoryModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the Fragment is visible to the user and actively running
     */
    override fun onStart() {
        super.onStart()
        // Runs each time the dialog starts, making the window fill the screen in both width and
        // height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * 初始化视图组件、设置监听器并获取数据。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The new CategoryModel carries only an id until selectCurrentCategory swaps in a real
        // list entry.
        streamCategoryModel = CategoryModel()
        // A passed category with id "-3" is kept as the selection; otherwise the stream's own
        // category id is used.
        if (null != category && category!!.categoryId == "-3") {
            streamCategoryModel?.categoryId = "-3"
        } else {
            streamCategoryModel?.categoryId = streamModel?.categoryId
        }
        (findCachedViewById(R.id.ivPrev) as? ImageView)?.setOnClickListener(NavClickListener(this, 0))
        (findCachedViewById(R.id.ivNext) as? ImageView)?.setOnClickListener(NavClickListener(this, 1))
        (findCachedViewById(R.id.ivBack) as? ImageView)?.setOnClickListener(NavClickListener(this, 2))
        favouritesText = getString(R.string.favorites)
        unCategoriesText = getString(R.string.uncategories)
        viewModel?.categories?.observe(
            this,
            StreamListObserver(this, 0)
        )
        viewModel?.streams?.observe(
            this,
            StreamListObserver(this, 1)
        )
        // Shown before the category load starts.
        findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
        try {
            // The job is kept in categoryJob so onDestroyView can cancel it.
            viewModel?.let { categoryJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    it.getLiveChannelCategory(unCategoriesText, favouritesText)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so a cancelled load ends as cancelled and is not
                    // reported as a failure.
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Other failures post null to categories so its observers still receive a
                    // result.
                    viewModel?.categories?.postValue(null)
                }
            } }
        } catch (e: Exception) {
            // Covers failures while launching the coroutine itself, with the same null result.
            e.printStackTrace()
            viewModel?.categories?.postValue(null)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog closes on back and on a touch outside it.
        dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.window?.apply {
                // Window features must be requested before content is set, which is why this is
                // done while the dialog is being created.
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(0))
                // Clearing the dim flag and setting dim to 0 keeps the screen behind fully
                // visible.
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0f)
            }
        return dialog
    }

    /** 从缓存中取视图，未缓存时从根视图查找并缓存。 */
    fun findCachedViewById(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        // Returns null when there is no view or the id is absent; misses are not cached, so a
        // later call looks again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
