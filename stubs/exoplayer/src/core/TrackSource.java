// Stand-in for ExoPlayer's SimpleExoPlayer (the real library is not available in the API this code
// calls). A renderer stand-in that decodes nothing: it keeps the player's state (playWhenReady,
// position, window index, the prepared media source) and reads the prepared source through its
// data source on a loader thread, to learn whether it can be reached and where it ends. Its
// listeners hear, on the thread that built the player: buffering on prepare, then the tracks
// (none are ever found) and ready once the first bytes arrive, ended once the source is read to its
// end while playing, or an error (type source) when the source cannot be read. The position
// advances with the clock while ready and playing.
package core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import source.ItemModel;

public class TrackSource {

    /** The inner player: its event listeners and its renderers. */
    public static final class PlayerImpl {
        public final CopyOnWriteArraySet<PlayerEvents.Listener> listeners = new CopyOnWriteArraySet<>();
        public final Renderer[] renderers;

        PlayerImpl(Renderer[] renderers) {
            this.renderers = renderers;
        }
    }

    /** The analytics listeners, told the same events as the player's listeners. */
    public static final class AnalyticsCollector {
        public final CopyOnWriteArraySet<PlayerEvents.Listener> listeners = new CopyOnWriteArraySet<>();
    }

    public final PlayerImpl playerImpl;
    public final AnalyticsCollector analyticsCollector = new AnalyticsCollector();

    private final DefaultTrackSelector trackSelector;
    private final Handler handler;

    private boolean playWhenReady;
    private int playbackState = PlayerEvents.STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long positionUpdateTimeMs = SystemClock.elapsedRealtime();
    private ItemModel mediaSource;
    private PlaybackError playbackError;
    private boolean sourceEnded;
    /** Raised by every prepare and release, so events of an earlier load are dropped. */
    private int loadGeneration;

    public TrackSource(Renderer[] renderers, DefaultTrackSelector trackSelector, Looper looper) {
        this.playerImpl = new PlayerImpl(renderers);
        this.trackSelector = trackSelector;
        this.handler = new Handler(looper);
    }

    public void verifyApplicationThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            Log.w("SimpleExoPlayer", "Player is accessed on the wrong thread.", new IllegalStateException());
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        updatePosition();
        this.playWhenReady = playWhenReady;
        notifyState();
        maybeEnd();
    }

    public void prepare(ItemModel mediaSource, boolean resetPosition, boolean resetState) {
        cancelLoad();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        this.mediaSource = mediaSource;
        playbackError = null;
        sourceEnded = false;
        final int generation = ++loadGeneration;
        final ItemModel source = mediaSource;
        post(generation, () -> setState(PlayerEvents.STATE_BUFFERING));
        Thread loader = new Thread(() -> {
            try {
                source.load(() -> post(generation, this::onSourceReady));
                post(generation, () -> {
                    sourceEnded = true;
                    maybeEnd();
                });
            } catch (IOException e) {
                post(generation, () -> onError(new PlaybackError(PlaybackError.TYPE_SOURCE, e)));
            } catch (RuntimeException e) {
                post(generation, () -> onError(new PlaybackError(PlaybackError.TYPE_UNEXPECTED, e)));
            }
        }, "TrackSource:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void seekToWindow(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        seekTo(positionMs == C.TIME_UNSET ? 0 : positionMs);
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        for (PlayerEvents.Listener listener : allListeners()) {
            listener.onPositionDiscontinuity(PlayerEvents.DISCONTINUITY_REASON_SEEK);
        }
    }

    public long getCurrentPosition() {
        if (playbackState == PlayerEvents.STATE_READY && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - positionUpdateTimeMs;
        }
        return positionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public PlaybackError getPlaybackError() {
        return playbackError;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        updatePosition();
        cancelLoad();
        loadGeneration++;
        playbackState = PlayerEvents.STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    private void onSourceReady() {
        TrackGroupArray trackGroups = new TrackGroupArray();
        TrackSelectionArray selections = trackSelector.selectTracks(playerImpl.renderers, trackGroups);
        for (PlayerEvents.Listener listener : allListeners()) {
            listener.onTracksChanged(trackGroups, selections);
        }
        setState(PlayerEvents.STATE_READY);
        maybeEnd();
    }

    private void onError(PlaybackError error) {
        updatePosition();
        playbackError = error;
        for (PlayerEvents.Listener listener : allListeners()) {
            listener.onPlayerError(error);
        }
        setState(PlayerEvents.STATE_IDLE);
    }

    /** Ends playback once the source is read to its end and the player is playing. */
    private void maybeEnd() {
        if (sourceEnded && playWhenReady && playbackState == PlayerEvents.STATE_READY) {
            setState(PlayerEvents.STATE_ENDED);
        }
    }

    private void setState(int state) {
        updatePosition();
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (PlayerEvents.Listener listener : allListeners()) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void updatePosition() {
        positionMs = getCurrentPosition();
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    private void cancelLoad() {
        if (mediaSource != null) mediaSource.cancelLoad();
    }

    private void post(int generation, Runnable event) {
        handler.post(() -> {
            if (generation == loadGeneration) event.run();
        });
    }

    private Iterable<PlayerEvents.Listener> allListeners() {
        CopyOnWriteArraySet<PlayerEvents.Listener> all = new CopyOnWriteArraySet<>(playerImpl.listeners);
        all.addAll(analyticsCollector.listeners);
        return all;
    }
}
