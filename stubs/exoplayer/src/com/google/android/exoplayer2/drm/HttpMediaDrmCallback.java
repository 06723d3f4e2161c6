// Stand-in for ExoPlayer's HttpMediaDrmCallback: the licence server, the data source factory for its
// requests and the extra key-request headers. The stand-in player requests no licence.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

public class HttpMediaDrmCallback {
    public final String defaultLicenseUrl;
    public final HttpDataSource.Factory dataSourceFactory;
    public final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}
