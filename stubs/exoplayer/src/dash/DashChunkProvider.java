// Stand-in for ExoPlayer's DefaultDashChunkSource (only its Factory is named; no chunk is
// fetched, since the stand-in player decodes nothing).
package dash;

import upstream.DataStream;

public final class DashChunkProvider {
    private DashChunkProvider() {
    }

    public static final class Factory {
        public Factory(DataStream.Factory dataSourceFactory) {
        }
    }
}
