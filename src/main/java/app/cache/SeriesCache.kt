package app.cache

import com.velbevel.devplayer.models.CategoryModel

/**
 * The series categories last loaded; null until loaded and after anything changes them.
 */
object SeriesCache {
    @JvmField
    var items: ArrayList<CategoryModel>? = null
}
