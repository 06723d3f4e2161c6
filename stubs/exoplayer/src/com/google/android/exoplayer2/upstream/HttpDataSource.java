// Stand-in for ExoPlayer's HttpDataSource: an http(s) DataStream and its factory type.
package com.google.android.exoplayer2.upstream;

import upstream.DataStream;

public interface HttpDataSource extends DataStream {
    interface Factory extends DataStream.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
