// Stand-in for ijkplayer's ITrackInfo: one track of the media (type 1 video, 2 audio, 3 timed text).
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    int getTrackType();

    IMediaFormat getFormat();

    String getInfoInline();

    String getLanguage();
}
