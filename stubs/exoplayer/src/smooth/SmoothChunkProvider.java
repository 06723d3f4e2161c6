// Stand-in for ExoPlayer's DefaultSsChunkSource (only its Factory is named; no chunk is
// fetched, since the stand-in player decodes nothing).
package smooth;

import upstream.DataStream;

public final class SmoothChunkProvider {
    private SmoothChunkProvider() {
    }

    public static final class Factory {
        public Factory(DataStream.Factory dataSourceFactory) {
        }
    }
}
