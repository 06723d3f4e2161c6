// Stand-in for ijkplayer's IjkMediaFormat (the format of a track the player found). The stand-in
// player decodes nothing and finds no tracks, so none is made.
package tv.danmaku.ijk.media.player.misc;

public class IjkMediaFormat implements IMediaFormat {
}
