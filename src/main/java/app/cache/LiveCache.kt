package app.cache

import com.velbevel.devplayer.models.CategoryModel

/**
 * The live categories last loaded; null until loaded and after anything changes them.
 */
object LiveCache {
    @JvmField
    var items: ArrayList<CategoryModel>? = null
}
