// Stand-in for ijkplayer's IMediaFormat (a track's format type).
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
}
