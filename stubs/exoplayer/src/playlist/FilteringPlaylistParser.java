// Stand-in for ExoPlayer's FilteringHlsPlaylistParserFactory: HLS playlists limited to the given
// downloaded streams (all of them when the list is empty).
package playlist;

import java.util.List;

import offline.StreamKeyInfo;

public class FilteringPlaylistParser {
    public final List<StreamKeyInfo> streamKeys;

    public FilteringPlaylistParser(List<StreamKeyInfo> streamKeys) {
        this.streamKeys = streamKeys;
    }
}
