// Stand-in for ExoPlayer's DownloaderConstructorHelper: the cache and upstream factory downloads use.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

public final class DownloaderConstructorHelper {
    public final Cache cache;
    public final HttpDataSource.Factory upstreamFactory;

    public DownloaderConstructorHelper(Cache cache, HttpDataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }
}
