// Stand-in for ExoPlayer's PlayerView: a FrameLayout that holds the player's controls. As in
// ExoPlayer, its controller is the descendant with id exo_controller; inside it exo_play and
// exo_pause start and pause the player (exo_play prepares it again through the PlaybackStarter
// when it is idle, and goes back to the start when it has ended) and only one of them shows at a
// time. Shown while the player plays, the controller hides itself after 5 s. There is no video
// surface: nothing is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;

import core.PlaybackStarter;
import core.PlayerEvents;
import core.TrackSource;

public class PlayerView extends FrameLayout {
    private static final int SHOW_TIMEOUT_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideAction = this::hideController;
    private final PlayerEvents.Listener componentListener = new PlayerEvents.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButtons();
            if (controllerVisible) scheduleHide();
        }
    };

    private TrackSource player;
    private PlaybackStarter playbackPreparer;
    private PlayerControlView.VisibilityListener visibilityListener;
    private boolean controllerVisible = true;
    private int resizeMode;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackSource getPlayer() {
        return player;
    }

    public void setPlayer(TrackSource player) {
        if (this.player == player) return;
        if (this.player != null) this.player.playerImpl.listeners.remove(componentListener);
        this.player = player;
        if (player != null) player.playerImpl.listeners.add(componentListener);
        View play = control("exo_play");
        View pause = control("exo_pause");
        if (play != null) play.setOnClickListener(v -> play());
        if (pause != null) pause.setOnClickListener(v -> {
            if (this.player != null) this.player.setPlayWhenReady(false);
        });
        updatePlayPauseButtons();
    }

    public void setPlaybackPreparer(PlaybackStarter playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    public void showController() {
        if (!controllerVisible) {
            controllerVisible = true;
            setControllerVisibility(View.VISIBLE);
        }
        updatePlayPauseButtons();
        scheduleHide();
    }

    public void hideController() {
        handler.removeCallbacks(hideAction);
        if (controllerVisible) {
            controllerVisible = false;
            setControllerVisibility(View.GONE);
        }
    }

    /** Pauses the video surface; this stand-in draws on none. */
    public void onPause() {
    }

    /** Resumes the video surface; this stand-in draws on none. */
    public void onResume() {
    }

    private void play() {
        TrackSource p = player;
        if (p == null) return;
        if (p.getPlaybackState() == PlayerEvents.STATE_IDLE) {
            if (playbackPreparer != null) playbackPreparer.preparePlayback();
        } else if (p.getPlaybackState() == PlayerEvents.STATE_ENDED) {
            p.seekToWindow(p.getCurrentWindowIndex(), C.TIME_UNSET);
        }
        p.setPlayWhenReady(true);
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != PlayerEvents.STATE_IDLE
                && player.getPlaybackState() != PlayerEvents.STATE_ENDED;
    }

    private void updatePlayPauseButtons() {
        boolean playing = isPlaying();
        View play = control("exo_play");
        View pause = control("exo_pause");
        if (play != null) play.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pause != null) pause.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideAction);
        if (isPlaying()) handler.postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    private void setControllerVisibility(int visibility) {
        View controller = control("exo_controller");
        if (controller != null) controller.setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }

    private View control(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }
}
