package app.ui

import app.callbacks.ActionCallback

/**
 * Reloads the fragment's categories every time the action fires.
 */
class RefreshCallback(private val fragment: CategoryFragment2) : ActionCallback {
    override fun onAction() {
        CategoryFragment2.INITIAL_INDEX
        fragment.loadCategories()
    }
}
