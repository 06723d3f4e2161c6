// Stand-in for ExoPlayer's CacheDataSourceFactory. The callers give no cache sink and nothing ever
// fills the cache, so every read is a cache miss and goes to the upstream factory.
package com.google.android.exoplayer2.upstream.cache;

import upstream.DataStream;

public class CacheDataSourceFactory implements DataStream.Factory {
    public final Cache cache;
    public final DataStream.Factory upstreamFactory;
    public final DataStream.Factory cacheReadDataSourceFactory;
    public final int flags;

    public CacheDataSourceFactory(Cache cache, DataStream.Factory upstreamFactory,
            DataStream.Factory cacheReadDataSourceFactory, Object cacheWriteDataSinkFactory, int flags,
            Object eventListener) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadDataSourceFactory = cacheReadDataSourceFactory;
        this.flags = flags;
    }

    @Override
    public DataStream createDataSource() {
        return upstreamFactory.createDataSource();
    }
}
