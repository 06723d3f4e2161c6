// Stand-in for ExoPlayer's ExtractorMediaSource (a progressive stream: one file read from start to
// end). The extractors and the other settings are not used: nothing is extracted.
package source;

import android.net.Uri;

import extractor.ExtractorsProvider;
import upstream.DataStream;
import upstream.LoadErrorPolicy;

public class ProgressiveSource extends ItemModel {
    public ProgressiveSource(Uri uri, DataStream.Factory dataSourceFactory, ExtractorsProvider extractorsFactory,
            LoadErrorPolicy loadErrorPolicy, String customCacheKey, int continueLoadingCheckIntervalBytes,
            Object tag, Object eventListener) {
        super(uri, dataSourceFactory);
    }
}
