/*
 * Sets the state of test_button, so it has to run on the UI thread. Action 0 labels the button
 * ping_based, and action 1 re-enables it with the restart_test label. Action 2 does the same as
 * action 1 after a long "No Connection..." toast. Any other value shows problem_host and leaves
 * the button enabled or disabled as it was.
 */
package app.listeners;

import android.widget.Button;
import android.widget.Toast;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.super4k.R;

public final class SpeedTestStatusRunnable implements Runnable {
    public final int action;
    public final SpeedTestActivity activity;

    public SpeedTestStatusRunnable(SpeedTestActivity speedTestActivity,
            int action) {
        this.action = action;
        this.activity = speedTestActivity;
    }

    @Override
    public final void run() {
        SpeedTestActivity speedTestActivity = this.activity;
        switch (this.action) {
            case 0:
                ((Button) speedTestActivity.findViewCached(R.id.test_button))
                        .setText(speedTestActivity.getResources().getString(R.string.ping_based));
                break;
            case 1:
                ((Button) speedTestActivity.findViewCached(R.id.test_button)).setEnabled(true);
                ((Button) speedTestActivity.findViewCached(R.id.test_button))
                        .setText(speedTestActivity.getResources().getString(R.string.restart_test));
                break;
            case 2:
                Toast.makeText(speedTestActivity, "No Connection...", Toast.LENGTH_LONG).show();
                ((Button) speedTestActivity.findViewCached(R.id.test_button)).setEnabled(true);
                ((Button) speedTestActivity.findViewCached(R.id.test_button))
                        .setText(speedTestActivity.getResources().getString(R.string.restart_test));
                break;
            default:
                ((Button) speedTestActivity.findViewCached(R.id.test_button))
                        .setText(speedTestActivity.getResources().getString(R.string.problem_host));
                break;
        }
    }
}
