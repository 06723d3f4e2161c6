/*
 * Passes a clicked category to StreamFragment, which loads its streams, then rebuilds the
 * fragment's category list when the small-view preference is on or prefs are unavailable.
 */
package app.ui

import app.query.PrefsHolder
import app.ui.adapters.CategoryAdapter

import com.velbevel.devplayer.models.CategoryModel

class CategorySelectListener(private val fragment: StreamFragment) : CategoryAdapter.CategoryClickListener {
    override fun onCategoryClick(category: CategoryModel) {
        fragment.selectCategory(category)

        // Rebuild the category list while the small view is enabled
        val isSmall = PrefsHolder.prefs?.getBoolean("isStreamSmallView", true) ?: true
        if (isSmall) {
            fragment.setupCategoryList()
        }
    }
}
