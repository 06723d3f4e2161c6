/*
 * Loads one media item on the receiver of a Cast session and hooks expanded controls to that
 * receiver. run takes the session's RemoteMediaClient and registers an ExpandedControlsLauncher on
 * it, built from the context. It then sends a load request that autoplays from the start of the
 * item. The action code picks a branch, but both branches run the same steps, so every value
 * behaves alike.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast.ExpandedControlsLauncher;
import kotlin.jvm.internal.Intrinsics;

public final class CastMediaLoadRunnable implements Runnable {
    public final int action;
    public final MediaInfo mediaInfo;
    public final CastSession castSession;
    public final Context context;
    public CastMediaLoadRunnable(MediaInfo mediaInfo, CastSession castSession, Context context, int action) {
        this.action = action;
        this.mediaInfo = mediaInfo;
        this.castSession = castSession;
        this.context = context;
    }
    @Override
    public final void run() {
        switch (action) {
            case 0:
                MediaInfo info = mediaInfo;
                CastSession sess = castSession;
                Context ctx = context;
                Intrinsics.checkNotNullParameter(info, "$mediaInfo");
                // The session is checked under the label $it, so a null session throws here before
                // the remote client is looked up.
                Intrinsics.checkNotNullParameter(sess, "$it");
                Intrinsics.checkNotNullParameter(ctx, "$context");
                // This is null when the session has no remote media client; the callback
                // registration and the load are then both skipped, and run returns without effect.
                RemoteMediaClient remote = sess.getRemoteMediaClient();
                // Registration comes before load, so the callback is attached before the load
                // request is sent; each run adds a new launcher object to the client.
                if (remote != null) remote.registerCallback(new ExpandedControlsLauncher(ctx, remote));
                // Autoplay is true and the start time is 0 ms, so the item plays from its
                // beginning as soon as the receiver has loaded it.
                MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
                builder.setMediaInfo(info);
                builder.setAutoplay(true);
                builder.setCurrentTime(0L);
                MediaLoadRequestData loadReq = builder.build();
                if (remote != null) remote.load(loadReq);
                return;
            default:
                MediaInfo info1 = mediaInfo;
                CastSession sess1 = castSession;
                Context ctx1 = context;
                Intrinsics.checkNotNullParameter(info1, "$mediaInfo");
                Intrinsics.checkNotNullParameter(sess1, "$it");
                Intrinsics.checkNotNullParameter(ctx1, "$context");
                RemoteMediaClient remote1 = sess1.getRemoteMediaClient();
                if (remote1 != null) remote1.registerCallback(new ExpandedControlsLauncher(ctx1, remote1));
                MediaLoadRequestData.Builder b2 = new MediaLoadRequestData.Builder();
                b2.setMediaInfo(info1);
                b2.setAutoplay(true);
                b2.setCurrentTime(0L);
                MediaLoadRequestData loadReq1 = b2.build();
                if (remote1 != null) remote1.load(loadReq1);
        }
    }
}
