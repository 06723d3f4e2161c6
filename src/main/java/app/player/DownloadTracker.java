package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks actions, saving them to a file .*/
public class DownloadTracker implements m6.e_2.b_2 {

    /** Listens for changes in the tracked actions. */
    public interface Listener {

        void onTrackedActionsChanged();
    }

    public final m6.a_2 actionStorage;
    /**
     * Keyed by each action's c URI, so at most one action is held per URI.
     */
    public final HashMap<Uri, m6.b_2> trackedActions;
    public final Handler handler;
    public final CopyOnWriteArraySet<Listener> listeners;

    /**
     * Creates a download tracker.
     *
     * @param context Context.
     * @param dataSourceFactory Data source factory; not used.
     * @param actionFile Used to save actions.
     * @param actionFactories Factories used to read the stored actions; {@code m6.b_2.c()} is used if none are given.
     */
    public DownloadTracker(Context context, l7.j_2.a_2 dataSourceFactory, File actionFile, m6.b_2.a_2... actionFactories) {
        Context context1 = context.getApplicationContext();
        actionStorage = new m6.a_2(actionFile);
        Objects.requireNonNull(context.getResources());
        listeners = new CopyOnWriteArraySet<>();
        trackedActions = new HashMap<>();
        // One dedicated thread takes the saves, so they run in posting order and off the calling
        // thread.
        HandlerThread handlerThread = new HandlerThread("DownloadTracker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // An empty varargs array means no factories were given, so m6.b_2.c() supplies them.
        actionFactories = actionFactories.length > 0 ? actionFactories : m6.b_2.c();
        try {
            // A later stored action with the same URI replaces an earlier one. If reading fails,
            // the map stays empty and the error is only logged.
            for (m6.b_2 action : actionStorage.a(actionFactories)) {
                trackedActions.put(
                        action.c,
                        action);
            }
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to load tracked actions", e);
        }
    }

    /**
     * An action is dropped when its event state is 2 with d set, or 4 with d unset. All other
     * events are ignored.
     */
    @Override
    public void c(
            m6.e_2 downloadManager, m6.e_2.d_2 downloadChangeEvent) {
        m6.b_2 action = downloadChangeEvent.a;
        Uri uri = action.c;

        if ((action.d && downloadChangeEvent.b == 2)
                || (!action.d && downloadChangeEvent.b == 4)) {
            // Remove the tracked action and notify listeners
            boolean removable = trackedActions.remove(uri) != null;
            // Listeners are notified and a save is posted only when the URI was actually tracked.
            if (removable) {
                for (Listener listener : listeners) {
                    listener.onTrackedActionsChanged();
                }

                // The snapshot is taken on this thread, so the save writes a fixed array even if
                // the map changes afterwards.
                m6.b_2[] actionsToSave = trackedActions.values().toArray(new m6.b_2[0]);
                handler.post(new SaveTrackedActionsTask(DownloadTracker.this, actionsToSave));

            }
        }
    }

    @Override
    public void b(m6.e_2 downloadManager) {
        // Do nothing here
    }

    @Override
    public void a(m6.e_2 downloadManager) {
        // Do nothing here
    }

    /**
     * An untracked URI gives an empty immutable list.
     */
    public List<m6.n_2> getActions(Uri uri) {
        if (!trackedActions.containsKey(uri)) {
            return Collections.emptyList();
        }
        m6.b_2 action = trackedActions.get(uri);
        return action.e();
    }
}
