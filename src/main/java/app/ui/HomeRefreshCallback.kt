/*
 * Triggers the home fragment's playlist-category reload when the action fires.
 */
package app.ui

import app.callbacks.ActionCallback

class HomeRefreshCallback(private val fragment: HomeFragment) : ActionCallback {
    override fun onAction() {
        fragment.refreshData()
    }
}
