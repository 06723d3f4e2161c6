package app.player

import com.velbevel.ndplayer.models.FileModel

/**
 * The file list a file click hands to FilePlayerActivity, which plays through it.
 */
class PlaylistHolder {
    @JvmField
    var fileList: ArrayList<FileModel>? = null

    companion object {
        private val instance = PlaylistHolder()

        @JvmStatic
        fun getInstance(): PlaylistHolder = instance
    }
}
