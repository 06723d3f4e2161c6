package app.listeners

import app.callbacks.ActionCallback
import app.ui.CategoryFragment
import app.ui.CategoryRowsFragment
import com.velbevel.devplayer.activities.DashboardActivity

class DashboardFragmentRefresher(private val activity: DashboardActivity) : ActionCallback {
    override fun onAction() {
        val currentFragment = activity.currentFragment
        // CategoryRowsFragment only refreshes its empty state, CategoryFragment reloads its
        // categories, and any other fragment is left alone.
        if (currentFragment != null) {
            if (currentFragment is CategoryRowsFragment) {
                currentFragment.updateEmptyState()
            } else if (currentFragment is CategoryFragment) {
                currentFragment.loadCategories()
            }
        }
    }
}
