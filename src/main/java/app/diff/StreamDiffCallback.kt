package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.velbevel.devplayer.models.StreamDataModel

/** Tells two stream lists apart: the same stream id is the same row; name and icon are its content. */
class StreamDiffCallback(private val newList: List<StreamDataModel>, private val oldList: List<StreamDataModel>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].streamId == newList[newItemPosition].streamId
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.name == new.name && old.streamIcon == new.streamIcon
    }
}
