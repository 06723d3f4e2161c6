package app.cache

import com.velbevel.devplayer.models.CategoryModel

/**
 * The movie categories last loaded; null until loaded and after anything changes them.
 */
object MovieCache {
    @JvmField
    var items: ArrayList<CategoryModel>? = null
}
