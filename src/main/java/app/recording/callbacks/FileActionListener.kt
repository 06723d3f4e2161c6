package app.recording.callbacks

import com.velbevel.ndplayer.models.FileModel

/** The actions offered for one recorded file. */
interface FileActionListener {
    fun onDelete(model: FileModel, i: Int)

    fun onShare(model: FileModel)

    fun onOpen(model: FileModel)

    fun onSelected(model: FileModel)
}
