package app.cache

import com.velbevel.devplayer.models.StreamDataModel

/**
 * The backdrop streams last loaded for the home screen.
 */
class BackdropCache {
    var backdrops: ArrayList<StreamDataModel>? = null

    companion object {
        var instance: BackdropCache? = null
    }
}
