// Stand-in for ExoPlayer's EventLogger: logs the player's events to logcat (tag EventLogger).
package util;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import core.PlaybackError;
import core.PlayerEvents;

public class PlaybackLogger implements PlayerEvents.Listener {
    private static final String TAG = "EventLogger";
    private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    public final DefaultTrackSelector trackSelector;
    private final long startTimeMs = SystemClock.elapsedRealtime();

    public PlaybackLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A state outside 0 to 4 throws here, where ExoPlayer's logger prints "?".
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + STATES[playbackState] + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracksChanged [" + time() + ", groups=" + trackGroups.length + "]");
    }

    @Override
    public void onPlayerError(PlaybackError error) {
        Log.e(TAG, "playerFailed [" + time() + "]", error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The reason is logged as its number, where ExoPlayer's logger prints a name such as SEEK.
        Log.d(TAG, "positionDiscontinuity [" + time() + ", " + reason + "]");
    }

    private String time() {
        return String.format(java.util.Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }
}
