// Stand-in for ExoPlayer's DefaultHlsPlaylistTracker and its Factory. The stand-in HLS source reads
// its playlists itself, once, so the tracker only holds its settings.
package playlist;

import hls.HlsDataSourceProvider;
import upstream.LoadErrorPolicy;

public class PlaylistTracker {
    public static final Factory FACTORY = PlaylistTracker::new;

    public interface Factory {
        PlaylistTracker createTracker(HlsDataSourceProvider dataSourceFactory, LoadErrorPolicy loadErrorPolicy,
                FilteringPlaylistParser playlistParserFactory);
    }

    public final HlsDataSourceProvider dataSourceFactory;
    public final LoadErrorPolicy loadErrorPolicy;
    public final FilteringPlaylistParser playlistParserFactory;

    public PlaylistTracker(HlsDataSourceProvider dataSourceFactory, LoadErrorPolicy loadErrorPolicy,
            FilteringPlaylistParser playlistParserFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorPolicy = loadErrorPolicy;
        this.playlistParserFactory = playlistParserFactory;
    }
}
