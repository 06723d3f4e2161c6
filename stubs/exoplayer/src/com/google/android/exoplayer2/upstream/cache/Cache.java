// Stand-in for ExoPlayer's Cache interface (the download cache's type).
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
