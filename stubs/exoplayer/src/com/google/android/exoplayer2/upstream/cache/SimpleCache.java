// Stand-in for ExoPlayer's SimpleCache: the cache folder, made on creation. Nothing writes to it
// here (no download is ever started and reads go upstream), so it stays empty.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public class SimpleCache implements Cache {
    public final File cacheDir;
    public final NoOpCacheEvictor evictor;

    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }
}
