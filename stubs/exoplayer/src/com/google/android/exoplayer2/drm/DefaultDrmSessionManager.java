// Stand-in for ExoPlayer's DefaultDrmSessionManager: it holds the scheme, the MediaDrm, the licence
// callback and the options it was built with. The stand-in player opens no DRM session.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> {
    public final UUID uuid;
    public final FrameworkMediaDrm mediaDrm;
    public final HttpMediaDrmCallback callback;
    public final HashMap<String, String> optionalKeyRequestParameters;
    public final boolean multiSession;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.multiSession = multiSession;
    }
}
