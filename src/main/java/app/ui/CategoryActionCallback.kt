/*
 * Deletes the bound model's category from the local database when the action fires, then has the
 * fragment reload its category list.
 */
package app.ui

import android.content.Context
import app.callbacks.ActionCallback
import app.query.DatabaseHelper2
import com.velbevel.devplayer.models.CategoryModel

class CategoryActionCallback(
    val context: Context,
    val model: CategoryModel,
    val fragment: CategoryRowsFragment
) : ActionCallback {

    override fun onAction() {
        DatabaseHelper2(context).deleteCategory(model.categoryId)
        fragment.loadCategories()
    }

}
