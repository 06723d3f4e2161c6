package cache

import tv.danmaku.ijk.media.player.IMediaPlayer

/** The IJK player kept for reuse between screens, released when a screen is done with it. */
object PlaybackCache {
    var player: IMediaPlayer? = null

    /** Releases the given player, or the kept one when none is given, and forgets the kept one. */
    @JvmStatic
    fun release(instance: Any?) {
        ((instance ?: player) as? IMediaPlayer)?.release()
        player = null
    }
}
