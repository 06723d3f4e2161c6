// Stand-in for the Cast SDK's RemoteMediaClient: a device that takes load requests. It keeps the
// media of the last request and, as a receiver does once it has loaded, tells its callbacks of the
// new status on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaLoadRequestData loadRequestData) {
        mediaInfo = loadRequestData.getMediaInfo();
        handler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
        });
    }

    /** The media of the last load request, or null before any. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
