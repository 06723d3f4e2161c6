package app.ui

import android.view.View

/**
 * The channel picker's arrows and back button: kind 0 steps to the previous category, kind 1 to
 * the next (both stop at the ends), kind 2 closes the picker.
 */
class NavClickListener(private val fragment: LiveCategoryDialogFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 2) {
            fragment.dismiss()
            return
        }
        val categories = fragment.categories
        val current = categories.indexOfFirst { it.categoryId == fragment.streamCategoryModel?.categoryId }
        val target = if (kind == 0) current - 1 else current + 1
        if (target !in categories.indices) return
        fragment.streamCategoryModel = categories[target]
        fragment.setupCategoryList()
        fragment.refreshStreams()
    }
}
