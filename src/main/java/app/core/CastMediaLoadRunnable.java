package app.core;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast.ExpandedControlsLauncher;

/**
 * Both switch branches do the same work, so the action value does not change what is loaded.
 */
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
                u.d_2.e(info, "$mediaInfo");
                u.d_2.e(sess, "$it");
                u.d_2.e(ctx, "$context");
                // Without a remote media client from the session, no listener is attached and no
                // load request is sent.
                RemoteMediaClient remote = sess.l();
                // The ExpandedControlsLauncher is attached before the load request is sent.
                if (remote != null) remote.u(new ExpandedControlsLauncher(ctx, remote));
                MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
                builder.a = info;
                builder.c = true;
                builder.d = 0L;
                MediaLoadRequestData loadReq = builder.a();
                if (remote != null) remote.r(loadReq);
                return;
            default:
                MediaInfo info1 = mediaInfo;
                CastSession sess1 = castSession;
                Context ctx1 = context;
                u.d_2.e(info1, "$mediaInfo");
                u.d_2.e(sess1, "$it");
                u.d_2.e(ctx1, "$context");
                RemoteMediaClient remote1 = sess1.l();
                if (remote1 != null) remote1.u(new ExpandedControlsLauncher(ctx1, remote1));
                MediaLoadRequestData.Builder b2 = new MediaLoadRequestData.Builder();
                b2.a = info1;
                b2.c = true;
                b2.d = 0L;
                MediaLoadRequestData loadReq1 = b2.a();
                if (remote1 != null) remote1.r(loadReq1);
        }
    }
}
