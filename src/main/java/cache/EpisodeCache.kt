package cache

import com.velbevel.devplayer.models.EpisodeSeasonModel

/**
 * The episodes of the series last loaded, so that its detail screen can reuse them.
 */
object EpisodeCache {
    var episodes: ArrayList<EpisodeSeasonModel>? = null
}
