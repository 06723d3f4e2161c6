/*
 * Reloads the categories of the category rows fragment when its action fires.
 */
package app.ui

import app.callbacks.ActionCallback

class RefreshCallback(private val fragment: CategoryRowsFragment) : ActionCallback {
    override fun onAction() {
        CategoryRowsFragment.INITIAL_INDEX
        fragment.loadCategories()
    }
}
