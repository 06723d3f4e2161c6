package app.tracks

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/** Which track of a type (1 video, 2 audio, 3 subtitle) the IJK player has selected. */
object TrackIndexHelper {
    /** The selected track's index in getTrackInfo(), or -1 for none (or a player that cannot tell). */
    @JvmStatic
    fun getSelectedTrack(player: IMediaPlayer, trackType: Int): Int =
        if (player is IjkMediaPlayer) player.getSelectedTrack(trackType) else -1
}
