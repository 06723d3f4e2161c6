// Stand-in for ExoPlayer's DefaultDataSourceFactory: by the Uri's scheme, local files (no scheme or
// "file"), content providers ("content", "android.resource"); every other scheme goes to the http
// factory, which refuses what it cannot reach.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import upstream.DataStream;

public class DefaultDataSourceFactory implements DataStream.Factory {
    public final Context context;
    public final HttpDataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, HttpDataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataStream createDataSource() {
        return new DataStream() {
            private volatile DataStream delegate;
            private volatile InputStream local;

            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                // Unlike ExoPlayer, asset and rawresource Uris fall through to the http factory,
                // and file Uris under /android_asset/ open as plain files rather than assets.
                if (scheme == null || scheme.isEmpty() || "file".equals(scheme)) {
                    delegate = new FileDataSourceFactory().createDataSource();
                } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                    local = context.getContentResolver().openInputStream(uri);
                    if (local == null) throw new IOException("Could not open " + uri);
                    return local;
                } else {
                    delegate = baseDataSourceFactory.createDataSource();
                }
                return delegate.open(uri);
            }

            @Override
            public void close() {
                if (delegate != null) delegate.close();
                try {
                    if (local != null) local.close();
                } catch (IOException ignored) { // already closed
                }
            }
        };
    }
}
