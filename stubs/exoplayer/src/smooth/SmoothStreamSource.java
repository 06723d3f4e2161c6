// Stand-in for ExoPlayer's SsMediaSource: it reads the manifest at its Uri to its end (ready on the
// first bytes, ended at its end); no fragment is fetched, since nothing is decoded, and the
// parser, chunk and loader settings are not used.
package smooth;

import android.net.Uri;

import loader.CompositeLoaderFactory;
import offline.FilteringParser;
import source.ItemModel;
import upstream.DataStream;
import upstream.LoadErrorPolicy;

public class SmoothStreamSource extends ItemModel {
    public SmoothStreamSource(Object manifest, Uri manifestUri, DataStream.Factory manifestDataSourceFactory,
            FilteringParser manifestParser, SmoothChunkProvider.Factory chunkSourceFactory,
            CompositeLoaderFactory compositeLoaderFactory, LoadErrorPolicy loadErrorPolicy,
            long livePresentationDelayMs, Object tag, Object eventListener) {
        super(manifestUri, manifestDataSourceFactory);
    }
}
