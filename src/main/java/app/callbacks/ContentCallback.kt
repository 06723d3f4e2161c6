package app.callbacks

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/** The replies of the catalogue requests; type is the value the request was made with. */
interface ContentCallback {
    fun onCategoriesLoaded(categories: ArrayList<CategoryModel>?, type: String)

    fun onStreamsLoaded(streams: ArrayList<StreamDataModel>?, type: String)

    fun onError(type: String)
}
