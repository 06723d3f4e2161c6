// Stand-in for ExoPlayer's Player interface (its states and its EventListener), under the name the
// players use. Every listener method has an empty default body, as in ExoPlayer.
package core;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface PlayerEvents {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_SEEK = 1;

    interface Listener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlayerError(PlaybackError error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }
}
