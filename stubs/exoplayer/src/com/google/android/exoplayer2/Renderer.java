// Stand-in for an ExoPlayer renderer: it only knows the track type it renders, since the stand-in
// player decodes nothing.
package com.google.android.exoplayer2;

public final class Renderer {
    private final int trackType;

    public Renderer(int trackType) {
        this.trackType = trackType;
    }

    public int getTrackType() {
        return trackType;
    }
}
