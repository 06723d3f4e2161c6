package app.player;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Every mode sets the panel to View.GONE, so it stops taking layout space whichever mode is
 * used.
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
                layout.setVisibility(View.GONE);
                return;
            case 1:
                layout.setVisibility(View.GONE);
                return;
            case 2:
                layout.setVisibility(View.GONE);
                return;
            default:
                layout.setVisibility(View.GONE);
        }
    }
}
