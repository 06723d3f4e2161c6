/*
 * Runs one of two deferred actions on the stream player, chosen by the constructor's mode. Mode 0
 * retries playback after an error unless the player is marked released, and any other mode clears
 * the seek offset and hides the seek overlay.
 */
package app.player;

import app.core.CustomToast;

import android.view.View;
import android.widget.LinearLayout;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.player.StreamPlayerActivity;
import com.velbevel.super4k.R;

public final class StreamPlayerRunnable implements Runnable {
    public final int mode;

    public final StreamPlayerActivity activity;

    public StreamPlayerRunnable(StreamPlayerActivity streamPlayerActivity, int index) {

        this.mode = index;
        this.activity = streamPlayerActivity;
    }

    @Override
    public final void run() {
        int index = this.mode;
        StreamPlayerActivity activity = this.activity;
        switch (index) {
            case 0:
                // Once released is set, no retry happens and the counter stays unchanged.
                if (!activity.released) {
                    activity.retryCount++;
                    String str = activity.getString(R.string.play_back_error) + " (" +
                            activity.retryCount + "/" + activity.maxRetries + " )";
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), str, 3000, 3).show();
                    // savePositionAndRelease runs before initializePlayer, so the old player is
                    // released before a new one is made.
                    activity.savePositionAndRelease();
                    activity.initializePlayer();
                }
                return;
            default:
                activity.seekOffset = 0;
                LinearLayout linearLayout = (LinearLayout)activity.findViewById(R.id.ll_seek_overlay);
                if (linearLayout != null)
                    linearLayout.setVisibility(View.GONE);
        }
    }
}
