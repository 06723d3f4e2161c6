/*
 * Writes a given snapshot of download actions to the tracker's action file; the tracker posts this
 * task to its background handler after each removal. An IOException is only logged, so the stored
 * file can lag behind the in-memory set.
 */
package app.player;

import android.util.Log;

import java.io.IOException;

import com.google.android.exoplayer2.offline.DownloadAction;

public class SaveTrackedActionsTask implements Runnable {
    public final DownloadTracker tracker;
    public final DownloadAction[] actions;

    public SaveTrackedActionsTask(DownloadTracker tracker, DownloadAction[] actions) {
        this.tracker = tracker;
        this.actions = actions;
    }

    @Override
    public void run() {
        try {
            tracker.actionStorage.store(actions);
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to store tracked actions", e);
        }
    }
}
