// Stand-in for ExoPlayer's FilteringManifestParser: a DASH or SmoothStreaming manifest parser
// limited to the given downloaded streams (all of them when the list is empty).
package offline;

import java.util.List;

public class FilteringParser {
    public final Object parser;
    public final List<StreamKeyInfo> streamKeys;

    public FilteringParser(Object parser, List<StreamKeyInfo> streamKeys) {
        this.parser = parser;
        this.streamKeys = streamKeys;
    }
}
