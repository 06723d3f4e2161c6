package callbacks

import com.velbevel.devplayer.models.EpisodeSeasonModel

/** The reply of a series info request: its episodes, or an error text. */
interface EpisodeListener {
    fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?)

    fun onError(message: String?)
}
