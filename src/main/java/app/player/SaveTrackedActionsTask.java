package app.player;

import android.util.Log;

import java.io.IOException;

/**
 * Runs on the tracker's handler thread. A write failure is only logged, so the file can fall
 * behind the in-memory map.
 */
public class SaveTrackedActionsTask implements Runnable {
    public final DownloadTracker tracker;
    public final m6.b_2[] actions;

    public SaveTrackedActionsTask(DownloadTracker tracker, m6.b_2[] actions) {
        this.tracker = tracker;
        this.actions = actions;
    }

    @Override
    public void run() {
        try {
            tracker.actionStorage.b(actions);
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to store tracked actions", e);
        }
    }
}
