// Stand-in for ExoPlayer's FileDataSourceFactory: reads local files.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import upstream.DataStream;

public class FileDataSourceFactory implements DataStream.Factory {
    @Override
    public DataStream createDataSource() {
        return new DataStream() {
            private volatile InputStream stream;

            @Override
            public InputStream open(Uri uri) throws IOException {
                // ExoPlayer opens a RandomAccessFile here and wraps failures in
                // FileDataSourceException.
                stream = new FileInputStream(uri.getPath());
                return stream;
            }

            @Override
            public void close() {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) { // already closed
                }
            }
        };
    }
}
