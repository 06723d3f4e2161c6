// Stand-in for ExoPlayer's DashMediaSource: it reads the manifest at its Uri to its end (ready on
// the first bytes, ended at its end); no segment is fetched, since nothing is decoded, and the
// parser, chunk and loader settings are not used.
package dash;

import android.net.Uri;

import loader.CompositeLoaderFactory;
import offline.FilteringParser;
import source.ItemModel;
import upstream.DataStream;
import upstream.LoadErrorPolicy;

public class DashStreamSource extends ItemModel {
    public DashStreamSource(Object manifest, Uri manifestUri, DataStream.Factory manifestDataSourceFactory,
            FilteringParser manifestParser, DashChunkProvider.Factory chunkSourceFactory,
            CompositeLoaderFactory compositeLoaderFactory, LoadErrorPolicy loadErrorPolicy,
            long livePresentationDelayMs, boolean livePresentationDelayOverridesManifest, Object tag,
            Object eventListener) {
        super(manifestUri, manifestDataSourceFactory);
    }
}
