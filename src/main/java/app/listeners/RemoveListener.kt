package app.listeners

import com.velbevel.devplayer.models.StreamDataModel

/** Told when a row's stream was taken out of its list (unfavourited, deleted). */
interface RemoveListener {
    fun onRemove(model: StreamDataModel?)
}
