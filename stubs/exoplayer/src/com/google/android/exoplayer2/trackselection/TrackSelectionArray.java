// Stand-in for ExoPlayer's TrackSelectionArray: the selected tracks, one per renderer. The stand-in
// player finds no tracks, so nothing is ever selected.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
