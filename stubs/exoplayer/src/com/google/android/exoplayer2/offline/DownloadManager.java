// Stand-in for ExoPlayer's DownloadManager: its settings and its listeners. The app never hands it an
// action, so it never starts a task and never calls its listeners.
package com.google.android.exoplayer2.offline;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DownloadManager {

    public interface Listener {
        void onInitialized(DownloadManager downloadManager);

        void onIdle(DownloadManager downloadManager);

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);
    }

    /** The state of one download task: 2 completed, 4 failed. */
    public static final class TaskState {
        public final DownloadAction action;
        public final int state;

        public TaskState(DownloadAction action, int state) {
            this.action = action;
            this.state = state;
        }
    }

    public final DownloaderConstructorHelper downloaderConstructorHelper;
    public final int maxSimultaneousDownloads;
    public final int minRetryCount;
    public final File actionFile;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    public DownloadManager(DownloaderConstructorHelper downloaderConstructorHelper, int maxSimultaneousDownloads,
            int minRetryCount, File actionFile) {
        this.downloaderConstructorHelper = downloaderConstructorHelper;
        this.maxSimultaneousDownloads = maxSimultaneousDownloads;
        this.minRetryCount = minRetryCount;
        this.actionFile = actionFile;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
