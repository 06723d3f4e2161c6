package app.player;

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
        Object object = this.activity;
        switch (index) {
            // Mode 0 counts a retry and shows it for 3000 ms; the third retry of 5 reads "(3/5 )".
            // Release comes before initialize so the old player is freed first.
            case 0:
                ((ExternalVideoPlayerActivity)object).retryCount++;
                String str = ((ExternalVideoPlayerActivity)object).getString(R.string.play_back_error) + " (" + ((ExternalVideoPlayerActivity)object).retryCount + "/" + ((ExternalVideoPlayerActivity)object).maxRetries + " )";
                CustomToast.makeCustomToast(AppActivity.getAppContext(), str, 3000, 3).show();
                ((ExternalVideoPlayerActivity)object).releasePlayer();
                ((ExternalVideoPlayerActivity)object).startPlayback();
                return;
            // Any other mode resets seekOffset to 0 and hides the seek overlay when that view
            // exists.
            default:
                ((ExternalVideoPlayerActivity)object).seekOffset = 0;
                LinearLayout linearLayout = (LinearLayout)((ExternalVideoPlayerActivity)object).findViewById(R.id.ll_seek_overlay);
                if (linearLayout != null) {
                    linearLayout.setVisibility(8);
                }
        }
    }
}
