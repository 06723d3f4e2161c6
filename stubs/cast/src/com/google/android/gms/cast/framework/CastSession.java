// Stand-in for the Cast SDK's CastSession: a session with a Cast device, whose RemoteMediaClient
// loads media on it while it is connected. A test makes one and connects it through
// SessionManager.startSession, as a user would by picking a device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public CastSession(String sessionId) {
        super(sessionId);
    }

    /** The media client of the connected device, or null when not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }
}
