/*
 * Collects the categories of one type from the local database, appends a "-2" placeholder when the
 * repository reports such content, then locks each category whose id appears in the
 * parental-control table before publishing the list to the view model. Parental rows are read
 * inside a transaction that the finally block ends and closes.
 */
package app.velbetor

import android.database.Cursor
import app.query.DatabaseHelper2
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import com.velbevel.devplayer.models.CategoryModel

class ParentalControlCategoryLoader(
    private val viewModel: VelbeTorViewModel,
    private val categoryType: String,
    private val secondaryType: String,
    private val adultOnly: Boolean,
) {
    suspend fun load() {
        val categories = ArrayList<CategoryModel>()
        val repository = viewModel.repository

        val rows = DatabaseHelper2.getInstance().getCategories(categoryType, categoryType, adultOnly)
        for (row in rows) {
            repository.fetchFromDatabase(row.categoryId, categoryType, categoryType)
            categories += row
        }

        // The Boolean result of this lookup alone decides whether the "-2" placeholder is added.
        val addEmpty = repository.fetchFromDatabase("-2", categoryType, categoryType)
        if (addEmpty) {
            val model = CategoryModel()
            model.categoryName = "UnCategories"
            model.categoryId = "-2"
            categories += model
        }
        // With no categories, the view model keeps its previous list and the parental database is
        // never opened.
        if (categories.isEmpty()) return

        val parentalDb = ParentalPasswordDb.getInstance()
        val parentalCategories = ArrayList<CategoryModel>()
        var cursor: Cursor? = null
        parentalDb.database = parentalDb.readableDatabase
        parentalDb.database?.beginTransaction()

        val selectQuery: String
        val selectArgs: Array<String>?
        if (categoryType == "all") {
            selectQuery = "SELECT * FROM table_parental_control"
            selectArgs = null
        } else if (categoryType.isNotEmpty()) {
            selectQuery = "SELECT * FROM table_parental_control WHERE userid=? AND category_type=?"
            selectArgs = arrayOf(PrefsHolder.prefs?.getString("userId", "-1") ?: "-1", categoryType)
        } else {
            selectQuery = "SELECT * FROM table_parental_control WHERE userid=?"
            selectArgs = arrayOf(PrefsHolder.prefs?.getString("userId", "-1") ?: "-1")
        }

        try {
            cursor = parentalDb.database?.rawQuery(selectQuery, selectArgs)
            if (cursor?.moveToFirst() == true) {
                do {
                    parentalCategories += parentalDb.readCategory(cursor)
                } while (cursor.moveToNext())
            }
            // Reached only when the query and every read succeed; otherwise endTransaction runs
            // without it.
            parentalDb.database?.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            parentalDb.database?.endTransaction()
            parentalDb.database?.close()
        }

        // Flag the categories that have a parental-control entry
        for (hiddenCategory in parentalCategories) {
            for (category in categories) {
                // Matching is by id alone, so two categories sharing an id are both locked.
                if (hiddenCategory.categoryId == category.categoryId) {
                    category.locked = true
                }
            }
        }

        viewModel.categories.value = categories
    }
}
