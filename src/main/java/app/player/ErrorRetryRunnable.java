/*
 * Runs one of two deferred actions on the external video player, chosen by the mode given at
 * construction. Mode 0 retries playback after an error, and any other mode clears the pending seek
 * offset and hides the seek overlay.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;

import app.core.CustomToast;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity;
import com.velbevel.super4k.R;

public final class ErrorRetryRunnable implements Runnable {
    public final int mode;

    public final ExternalVideoPlayerActivity activity;

    public ErrorRetryRunnable(ExternalVideoPlayerActivity externalVideoPlayerActivity, int index) {
        this.mode = index;
        this.activity = externalVideoPlayerActivity;
    }

    @Override
    public final void run() {
        int index = this.mode;
        ExternalVideoPlayerActivity activity = this.activity;
        switch (index) {
            case 0:
                // The counter is raised before the message is built, so the first retry shows as 1
                // of maxRetries.
                activity.retryCount++;
                String str = activity.getString(R.string.play_back_error) + " (" + activity.retryCount + "/" + activity.maxRetries + " )";
                CustomToast.makeCustomToast(AppActivity.getAppContext(), str, 3000, 3).show();
                // The old player is released before startPlayback so that a fresh one is built.
                activity.releasePlayer();
                activity.startPlayback();
                return;
            default:
                activity.seekOffset = 0;
                LinearLayout linearLayout = (LinearLayout)activity.findViewById(R.id.ll_seek_overlay);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
        }
    }
}
