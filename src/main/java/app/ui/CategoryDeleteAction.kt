/*
 * When its action fires, deletes the model's category through a new DatabaseHelper2 and then asks
 * the home fragment to reload its data.
 */
package app.ui

import android.content.Context
import app.callbacks.ActionCallback
import app.query.DatabaseHelper2
import com.velbevel.devplayer.models.CategoryModel

class CategoryDeleteAction(
    private val context: Context,
    private val model: CategoryModel,
    private val fragment: HomeFragment
) : ActionCallback {
    override fun onAction() {
        val databaseHandler = DatabaseHelper2(context)
        // The deletion runs first, so the refresh that follows reads the data after the category
        // is gone.
        databaseHandler.deleteCategory(model.categoryId)
        fragment.refreshData()
    }
}
