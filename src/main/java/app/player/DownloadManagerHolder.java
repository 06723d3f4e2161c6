/*
 * Keeps one shared set of offline-download objects (a media cache, an ExoPlayer DownloadManager
 * and a DownloadTracker) and builds each one lazily on first use. getDownloadTracker is the entry
 * point. Under a lock on the holder it creates the cache and the HTTP factory, builds the manager,
 * and then registers the tracker as the manager's listener. All files live under one directory:
 * 'downloads' for cached media, 'actions' for the manager's queue and 'tracked_actions' for the
 * tracker.
 */
package app.player;

import android.content.Context;

import java.io.File;

import app.query.PrefsHolder;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import upstream.DataStream;

public class DownloadManagerHolder {
    public static DownloadManagerHolder instance;

    public Context context;

    public File downloadDirectory;
    public DownloadManager downloadManager;
    public DownloadTracker downloadTracker;
    public Cache downloadCache;

    public DownloadManagerHolder(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the holder, and any context passed on a later call is ignored.
     */
    public static DownloadManagerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerHolder(context);
        }
        return instance;
    }

    public DataStream.Factory createCacheDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, createHttpDataSourceFactory());
        Cache downloadCache = getDownloadCache();
        // Cache misses go to the upstream factory; with a null write sink the library reads from
        // the cache but does not write fetched data into it.
        return new CacheDataSourceFactory(downloadCache, upstreamFactory, new FileDataSourceFactory(),  null, 2, null);
    }

    public HttpDataSource.Factory createHttpDataSourceFactory() {
        String userAgent;
        // The default agent is used both when preferences are not loaded yet and when the stored
        // value is null.
        if (PrefsHolder.prefs != null) {
            userAgent = PrefsHolder.prefs.getString("userAgent", "Example Player");
            if (userAgent == null) {
                userAgent = "Example Player";
            }
        } else {
            userAgent = "Example Player";
        }
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    /**
     * Synchronized so that only one SimpleCache is opened on the folder; the no-op evictor never
     * removes cached content.
     */
    public final synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            NoOpCacheEvictor databaseProvider = new NoOpCacheEvictor();
            downloadCache = new SimpleCache(downloadContentDirectory, databaseProvider);
        }
        return downloadCache;
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null, and the chosen
     * directory is cached in the field after the first lookup.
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

    public DownloadTracker getDownloadTracker() {
        synchronized (this) {
            if (downloadManager == null) {
                // Create the DownloadManager with cache, data source factory, and directory to store actions
                DownloaderConstructorHelper actionFile =
                        new DownloaderConstructorHelper(getDownloadCache(), createHttpDataSourceFactory());
                        // The numbers 2 and 5 are passed as the library's simultaneous-download
                        // limit and minimum retry count.
                        downloadManager = new DownloadManager(actionFile, 2, 5, new File(getDownloadDirectory(), "actions"));

                // Initialize DownloadTracker with the cache data source factory and a file for tracked actions
                downloadTracker = new DownloadTracker(context, createCacheDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"));
                // Registering the tracker is what delivers task state changes to its
                // onTaskStateChanged.
                downloadManager.addListener(downloadTracker);
            }
        }
        return downloadTracker;
    }
}
