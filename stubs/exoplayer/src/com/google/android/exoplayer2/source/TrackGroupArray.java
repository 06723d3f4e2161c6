// Stand-in for ExoPlayer's TrackGroupArray. The stand-in player decodes nothing, so it finds no
// tracks: every array it reports is empty.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray() {
        this.length = 0;
    }
}
