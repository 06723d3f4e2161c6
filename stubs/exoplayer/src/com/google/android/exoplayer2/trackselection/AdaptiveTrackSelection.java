// Stand-in for ExoPlayer's AdaptiveTrackSelection (only its Factory is named; the stand-in player
// finds no tracks to choose among).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
