// Stand-in for ExoPlayer's FrameworkMediaDrm: it opens the platform's MediaDrm for the scheme
// (refused with reason 1 when the device does not support it) and releases it.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

import crypto.DrmUnsupportedException;

public final class FrameworkMediaDrm {
    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws DrmUnsupportedException {
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new DrmUnsupportedException(DrmUnsupportedException.REASON_UNSUPPORTED_SCHEME);
        } catch (Exception e) {
            throw new DrmUnsupportedException(DrmUnsupportedException.REASON_INSTANTIATION_ERROR);
        }
    }

    public void release() {
        mediaDrm.release();
    }
}
