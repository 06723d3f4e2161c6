// Stand-in for ExoPlayer's RandomTrackSelection (only its Factory is named; the stand-in player
// finds no tracks to choose among).
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {
    private RandomTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
