/*
 * Builds the live category list from the repository's categories. An uncategorized entry with id
 * -2 is appended last when the hide preference is off and matching streams exist. A favourites
 * entry with id -3 is inserted first when favourites are not hidden and some exist.
 */
package app.velbetor

import app.query.PrefsHolder
import com.velbevel.devplayer.models.CategoryModel

suspend fun VelbeTorViewModel.getLiveChannelCategory(
    unCategory: String,
    favouriteCategory: String
) {
    val listCategory: MutableList<CategoryModel> = repository.getCategories("live", "live")

    //check if un-categorized is enable or not
    val hideUnCategoryLiveEnable = PrefsHolder.prefs?.getBoolean("hideUnCategoryLiveEnable", false) ?: false
    if (!hideUnCategoryLiveEnable) {
        val liveStreamCount = repository.fetchFromDatabase("-2", "live", "live")
        if (liveStreamCount) {
            val categoryModel = CategoryModel()
            categoryModel.categoryName = unCategory
            categoryModel.categoryId = "-2"
            listCategory.add(categoryModel)
        }
    }

    //check if favourite is hide or not
    val isFavouriteLiveEnable = PrefsHolder.prefs?.getBoolean("hideFavLive", false) ?: false
    if (isFavouriteLiveEnable) {
        // The cast requires getCategories to have returned an ArrayList at runtime.
        categories.value = listCategory as ArrayList<CategoryModel>
        return
    }

    // Reached only when favourites are shown; if uncategorized was added, favourites goes before
    // it.
    val liveStreamCount = repository.fetchFromDatabase("-3", "favourite", "live")
    if (liveStreamCount) {
        val categoryModel = CategoryModel()
        categoryModel.categoryName = favouriteCategory
        categoryModel.categoryId = "-3"
        listCategory.add(0, categoryModel)
    }

    categories.value = listCategory as ArrayList<CategoryModel>
}
