/*
 * Shows the fragment's no-data layout when its grid adapter reports zero items after a change, and
 * hides the layout otherwise.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewObserver(private val fragment: StreamFragment) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        // A null adapter compares unequal to 0, so with no adapter the layout is hidden.
        if (fragment.gridAdapter?.getItemCount() == 0) {
            fragment.binding.noDataLayout.visibility = View.VISIBLE
        } else {
            fragment.binding.noDataLayout.visibility = View.GONE
        }
    }
}
