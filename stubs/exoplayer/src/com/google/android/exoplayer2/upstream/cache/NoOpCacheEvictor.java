// Stand-in for ExoPlayer's NoOpCacheEvictor: a cache with this evictor never removes anything.
package com.google.android.exoplayer2.upstream.cache;

public class NoOpCacheEvictor {
}
