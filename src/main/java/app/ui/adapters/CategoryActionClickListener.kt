package app.ui.adapters

import android.app.Activity
import android.view.View
import app.core.DialogHelper
import app.dialogs.DeleteConfirmDialog
import app.ui.CategoryActionCallback
import app.ui.CategoryDeleteAction
import app.ui.CategoryRowsFragment
import app.ui.HomeFragment
import app.ui.HomeRefreshCallback
import app.ui.RefreshCallback
import com.velbevel.devplayer.models.CategoryModel

/**
 * A playlist row's rename (kind 0) and delete (kind 1) icons. Rename asks for the new name; delete
 * asks for confirmation. Either way the owning screen (home or category list) reloads afterwards.
 */
class CategoryActionClickListener(
    private val adapter: CategoryRowAdapter,
    private val category: CategoryModel,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = adapter.context
        val fragment = adapter.fragment
        if (kind == 0) {
            val reload = when (fragment) {
                is HomeFragment -> HomeRefreshCallback(fragment)
                is CategoryRowsFragment -> RefreshCallback(fragment)
                else -> return
            }
            DialogHelper.showRenameDialog(context as Activity, category, reload)
        } else {
            val delete = when (fragment) {
                is HomeFragment -> CategoryDeleteAction(context, category, fragment)
                is CategoryRowsFragment -> CategoryActionCallback(context, category, fragment)
                else -> return
            }
            DeleteConfirmDialog.show(context, delete)
        }
    }
}
