package app.callbacks

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/** A channel row's two actions: the plain select (add to playlist) and the play request. */
interface ChannelSelectListener {
    fun onChannelSelected(model: StreamDataModel)
    fun onChannelClick(model: StreamDataModel?, category: CategoryModel?, list: ArrayList<StreamDataModel>, isSelected: Boolean)
}
