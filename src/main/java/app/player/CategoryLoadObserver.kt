package app.player

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.super4k.R

/**
 * Observer of a data load in [StreamLivePlayerActivity]: shows the progress bar while
 * loading and updates the category or stream selection once the load has succeeded.
 */
class CategoryLoadObserver(
    private val activity: StreamLivePlayerActivity,
    private val categoryMode: Boolean,
    private val liveMode: Boolean
) : Observer<Any> {
    /**
     * The list stays hidden behind the progress bar until onComplete or onError clears isLoading.
     */
    override fun onSubscribe(c2: Disposable) {
        activity.isLoading = true
        (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.visibility = View.GONE
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onComplete() {
        activity.isLoading = false
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
    }

    override fun onError(th: Throwable) {
        th.printStackTrace()
        activity.isLoading = false
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
        (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.visibility = View.VISIBLE
    }

    override fun onNext(obj: Any) {
        // obj must be a Boolean, or the cast throws. False leaves the screen unchanged.
        if (obj as Boolean) {
            if (categoryMode) {
                // Pick the position of the currently selected category and refresh the list.
                try {
                    val categories = activity.categoryItems!!
                    val n = categories.size
                    var i = 0
                    while (true) {
                        if (i >= n) break
                        val category = categories[i]
                        // With no selected category, ids are compared against 0. If no category
                        // matches, selectedCategoryPosition keeps its previous value.
                        if (category.categoryId == (activity.category?.categoryId ?: 0)) {
                            activity.selectedPosition = i
                            break
                        }
                        i++
                    }
                    (activity.findCachedViewById(R.id.tvTitle) as TextView?)?.text =
                        activity.category?.categoryName ?: ""
                    activity.refreshChannelList(false, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (liveMode) {
                // For a live category, start from the first stream of the list.
                if (activity.actionName != null && activity.actionName == "live_category") {
                    // For "live_category", streamList must be non-null and non-empty here. This
                    // line is outside any try, so a failure propagates to the caller.
                    activity.currentStream = activity.streams[0]
                }
                activity.selectChannelByUrl(activity.currentStream?.streamId)
            }
        }
    }
}
