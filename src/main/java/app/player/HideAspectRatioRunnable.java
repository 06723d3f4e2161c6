package app.player;

import android.widget.LinearLayout;

/**
 * Every mode calls setVisibility(8), which is View.GONE, so the panel stops taking layout space
 * whichever mode is used.
 */
public final class HideAspectRatioRunnable implements Runnable {
    public final int mode;

    public final LinearLayout layout;

    public HideAspectRatioRunnable(LinearLayout ll_aspect_ratio, int index) {
        this.mode = index;
        this.layout = ll_aspect_ratio;
    }

    @Override
    public final void run() {
        int index = this.mode;
        // Modes 0, 1, 2 and the default belong to the external, live, stream and file players; each hides the panel
        switch (index) {
            case 0:
                layout.setVisibility(8);
                return;
            case 1:
                layout.setVisibility(8);
                return;
            case 2:
                layout.setVisibility(8);
                return;
            default:
                layout.setVisibility(8);
        }
    }
}
