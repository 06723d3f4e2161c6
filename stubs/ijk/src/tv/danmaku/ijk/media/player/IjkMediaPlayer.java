// Stand-in for ijkplayer's IjkMediaPlayer (its native libraries are not available). A player that
// decodes nothing: prepareAsync() reads the data source on a loader thread (http(s) with
// HttpURLConnection, files, content Uris); the first bytes make it prepared, a source that cannot be
// read is an error (MEDIA_ERROR_IO), and reading it to its end while started completes playback.
// It keeps the state callers read back (playing, position, which advances with the clock while
// playing) and tells its listeners on the thread that built it. It finds no tracks.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler =
            new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private Context context;
    private Uri uri;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private boolean prepared;
    private boolean playing;
    private boolean sourceEnded;
    private long positionMs;
    private long positionUpdateTimeMs;
    /** Raised by every prepare, stop and release, so events of an earlier load are dropped. */
    private int loadGeneration;
    private volatile HttpURLConnection connection;
    private volatile InputStream stream;

    /** Loads the native libraries; the stand-in has none to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Starts profiling the native library; the stand-in has none to profile. */
    public static void native_profileBegin(String libName) {
    }

    /** Ends profiling the native library; the stand-in has none to profile. */
    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    /** Takes the surface the picture is drawn on; the stand-in draws no picture. */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        closeSource();
        prepared = false;
        sourceEnded = false;
        positionMs = 0;
        final int generation = ++loadGeneration;
        final Uri source = uri;
        Thread loader = new Thread(() -> {
            try (InputStream in = open(source)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; (n = in.read(buffer)) != -1; total += n) {
                    if (n > 0 && total == 0) post(generation, this::onPrepared);
                }
                if (total == 0) throw new EOFException("No data at " + source);
                post(generation, () -> {
                    sourceEnded = true;
                    maybeComplete();
                });
            } catch (IOException | RuntimeException e) {
                post(generation, () -> {
                    playing = false;
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                });
            }
        }, "IjkMediaPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void start() {
        if (playing) return;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        playing = true;
        maybeComplete();
    }

    @Override
    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
        loadGeneration++;
        closeSource();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    @Override
    public void seekTo(long msec) {
        positionMs = Math.max(0, msec);
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (prepared && playing) return positionMs + SystemClock.elapsedRealtime() - positionUpdateTimeMs;
        return positionMs;
    }

    /** 0: the length of the media is not known, since nothing is decoded. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** No tracks once prepared (nothing is decoded); null before, as in ijkplayer. */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return prepared ? new ITrackInfo[0] : null;
    }

    /** The index in getTrackInfo() of the selected track of a type, -1 for none; the stand-in finds no tracks. */
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    /** Selects the track at an index of getTrackInfo(); the stand-in has none to select. */
    public void selectTrack(int track) {
    }

    /** Deselects the track at an index of getTrackInfo(); the stand-in has none to deselect. */
    public void deselectTrack(int track) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void onPrepared() {
        prepared = true;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        maybeComplete();
    }

    /** Completes once the source is read to its end while the player is started. */
    private void maybeComplete() {
        if (prepared && playing && sourceEnded) {
            positionMs = getCurrentPosition();
            playing = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        }
    }

    private InputStream open(Uri source) throws IOException {
        String scheme = source.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            stream = new FileInputStream(source.getPath());
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            stream = context.getContentResolver().openInputStream(source);
            if (stream == null) throw new IOException("Could not open " + source);
        } else {
            HttpURLConnection conn = (HttpURLConnection) new URL(source.toString()).openConnection();
            connection = conn;
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                conn.disconnect();
                throw new IOException("Response code: " + code);
            }
            stream = conn.getInputStream();
        }
        return stream;
    }

    /** Ends a load in progress; its loader then stops with an error that nobody hears. */
    private void closeSource() {
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
        try {
            InputStream in = stream;
            if (in != null) in.close();
        } catch (IOException ignored) { // already closed
        }
    }

    private void post(int generation, Runnable event) {
        handler.post(() -> {
            if (generation == loadGeneration) event.run();
        });
    }
}
