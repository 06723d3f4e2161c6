package app.player;

import android.content.Context;

import java.io.File;

import app.query.PrefsHolder;
import l7.r_2;
import l7.t_2;
import l7.x_2;
import l7.y_2;

/**
 * Builds the download directory, cache, manager and tracker on first use, then reuses the same
 * objects.
 */
public class DownloadManagerHolder {
    public static DownloadManagerHolder instance;

    public Context context;

    public File downloadDirectory;
    public m6.e_2 downloadManager;
    public DownloadTracker downloadTracker;
    public m7.a_2 downloadCache;

    public DownloadManagerHolder(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static DownloadManagerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerHolder(context);
        }
        return instance;
    }

    public l7.j_2.a_2 createCacheDataSourceFactory() {
        // A new upstream factory is built on each call. Only the download cache is shared between
        // calls.
        r_2 upstreamFactory = new r_2(context, createHttpDataSourceFactory());
        m7.a_2 downloadCache = getDownloadCache();
        return new m7.d_2(downloadCache, upstreamFactory, new x_2(),  null, 2, null);
    }

    public y_2.b_2 createHttpDataSourceFactory() {
        String userAgent;
        // Uses the default agent when preferences are not set up or give back null.
        if (PrefsHolder.prefs != null) {
            userAgent = PrefsHolder.prefs.getString("userAgent", "Example Player");
            if (userAgent == null) {
                userAgent = "Example Player";
            }
        } else {
            userAgent = "Example Player";
        }
        return new t_2(userAgent);
    }

    /**
     * Synchronized so concurrent callers share one cache over the "downloads" subdirectory.
     */
    public final synchronized m7.a_2 getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            m7.m_2 databaseProvider = new m7.m_2();
            downloadCache = new m7.o_2(downloadContentDirectory, databaseProvider);
        }
        return downloadCache;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so the internal files
     * dir is used instead. The choice is kept for the holder's lifetime.
     */
    public final File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * The manager and tracker are created together under the lock, so each is built only once.
     */
    public DownloadTracker getDownloadTracker() {
        synchronized (this) {
            if (downloadManager == null) {
                // Create the DownloadManager with cache, data source factory, and directory to store actions
                m6.g_2 actionFile =
                        new m6.g_2(getDownloadCache(), createHttpDataSourceFactory());
                        // Manager actions go to "actions", kept apart from the tracker's
                        // "tracked_actions" file.
                        downloadManager = new m6.e_2(actionFile, 2, 5, new File(getDownloadDirectory(), "actions"));

                // Initialize DownloadTracker with the cache data source factory and a file for tracked actions
                downloadTracker = new DownloadTracker(context, createCacheDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"));
                // The tracker has already loaded its stored actions by the time it is added here.
                downloadManager.h.add(downloadTracker);
            }
        }
        return downloadTracker;
    }
}
