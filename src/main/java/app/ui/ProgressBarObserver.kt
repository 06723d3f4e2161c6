/*
 * Keeps a category screen's progress bar in step with its adapter when a full data change is
 * reported.
 */
package app.ui

import app.ui.adapters.CategoryListAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R

internal class ProgressBarObserver(private val categoryFragment: CategoryFragment) :
    RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        categoryFragment.view?.findViewById<View?>(R.id.include_progress_bar)?.visibility = run {
            val adapter: CategoryListAdapter? = categoryFragment.categoryAdapter
            // For example, an adapter with 0 items shows the bar, while 5 items or a null adapter
            // hide it. Range-specific notifications do not reach this method.
            if (adapter != null && adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

}
