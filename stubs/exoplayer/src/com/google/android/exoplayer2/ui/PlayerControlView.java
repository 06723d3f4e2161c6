// Stand-in for ExoPlayer's PlayerControlView: only its VisibilityListener is named (PlayerView calls
// it when its controller is shown or hidden).
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
