// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: http(s) reads with HttpURLConnection, sent
// with the given user agent and ExoPlayer's default 8 s timeouts. A response outside 2xx is an error.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private volatile HttpURLConnection connection;

            @Override
            public InputStream open(Uri uri) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection = conn;
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", userAgent);
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) {
                    conn.disconnect();
                    // ExoPlayer throws InvalidResponseCodeException here, an IOException subclass
                    // carrying the code and headers; callers get only a message.
                    throw new IOException("Response code: " + code);
                }
                return conn.getInputStream();
            }

            @Override
            public void close() {
                HttpURLConnection conn = connection;
                if (conn != null) conn.disconnect();
            }
        };
    }
}
