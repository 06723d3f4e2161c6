// Stand-in for ExoPlayerFactory: builds the stand-in player on the calling thread's looper (the
// main looper when the thread has none). The DRM session manager is not used: nothing is decrypted.
package core;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import crypto.FrameworkCrypto;

public final class PlayerFactory {
    private PlayerFactory() {
    }

    public static TrackSource createPlayer(Context context, RenderersProvider renderersFactory,
            DefaultTrackSelector trackSelector, DefaultDrmSessionManager<FrameworkCrypto> drmSessionManager) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return new TrackSource(renderersFactory.createRenderers(), trackSelector, looper);
    }
}
