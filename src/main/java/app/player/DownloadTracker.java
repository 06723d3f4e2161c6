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

import com.google.android.exoplayer2.offline.ActionFile;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import offline.StreamKeyInfo;
import upstream.DataStream;

/** Tracks actions, saving them to a file .*/
public class DownloadTracker implements DownloadManager.Listener {

    /** Listens for changes in the tracked actions. */
    public interface Listener {

        void onTrackedActionsChanged();
    }

    public final ActionFile actionStorage;
    /**
     * Keyed by each action's URI, so at most one action is held per URI.
     */
    public final HashMap<Uri, DownloadAction> trackedActions;
    public final Handler handler;
    public final CopyOnWriteArraySet<Listener> listeners;

    /**
     * Creates a download tracker.
     *
     * @param context Context.
     * @param dataSourceFactory Data source factory; not used.
     * @param actionFile Used to save actions.
     * @param actionFactories Factories used to read the stored actions; {@code DownloadAction.getDefaultDeserializers()} is used if none are given.
     */
    public DownloadTracker(Context context, DataStream.Factory dataSourceFactory, File actionFile, DownloadAction.Deserializer... actionFactories) {
        Context context1 = context.getApplicationContext();
        actionStorage = new ActionFile(actionFile);
        Objects.requireNonNull(context.getResources());
        listeners = new CopyOnWriteArraySet<>();
        trackedActions = new HashMap<>();
        // One dedicated thread takes the saves, so they run in posting order and off the calling
        // thread.
        HandlerThread handlerThread = new HandlerThread("DownloadTracker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // An empty varargs array means no factories were given, so DownloadAction.getDefaultDeserializers() supplies them.
        actionFactories = actionFactories.length > 0 ? actionFactories : DownloadAction.getDefaultDeserializers();
        try {
            // A later stored action with the same URI replaces an earlier one. If reading fails,
            // the map stays empty and the error is only logged.
            for (DownloadAction action : actionStorage.load(actionFactories)) {
                trackedActions.put(
                        action.uri,
                        action);
            }
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to load tracked actions", e);
        }
    }

    /**
     * An action is dropped when its event state is 2 for a removal, or 4 for a download. All other
     * events are ignored.
     */
    @Override
    public void onTaskStateChanged(
            DownloadManager downloadManager, DownloadManager.TaskState downloadChangeEvent) {
        DownloadAction action = downloadChangeEvent.action;
        Uri uri = action.uri;

        if ((action.isRemoveAction && downloadChangeEvent.state == 2)
                || (!action.isRemoveAction && downloadChangeEvent.state == 4)) {
            // Remove the tracked action and notify listeners
            boolean removable = trackedActions.remove(uri) != null;
            // Listeners are notified and a save is posted only when the URI was actually tracked.
            if (removable) {
                for (Listener listener : listeners) {
                    listener.onTrackedActionsChanged();
                }

                // The snapshot is taken on this thread, so the save writes a fixed array even if
                // the map changes afterwards.
                DownloadAction[] actionsToSave = trackedActions.values().toArray(new DownloadAction[0]);
                handler.post(new SaveTrackedActionsTask(DownloadTracker.this, actionsToSave));

            }
        }
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
        // Do nothing here
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
        // Do nothing here
    }

    /**
     * An untracked URI gives an empty immutable list.
     */
    public List<StreamKeyInfo> getActions(Uri uri) {
        if (!trackedActions.containsKey(uri)) {
            return Collections.emptyList();
        }
        DownloadAction action = trackedActions.get(uri);
        return action.getKeys();
    }
}
