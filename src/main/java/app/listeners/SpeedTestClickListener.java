/*
 * Handles clicks on the speed test screen: action 0 starts a run, and any other action dispatches
 * a back press. A run disables test_button, which SpeedTestStatusRunnable turns back on in its
 * actions 1 and 2. The work itself is handed to a TaskRunnable on a new thread.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.super4k.R;

import java.text.DecimalFormat;

import app.core.CustomToast;
import app.speedtest.SpeedTestTaskModel;

public final class SpeedTestClickListener implements View.OnClickListener {
    public final int action;
    public final SpeedTestActivity activity;

    public SpeedTestClickListener(SpeedTestActivity speedTestActivity,
            int action) {
        this.action = action;
        this.activity = speedTestActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                SpeedTestActivity speedTestActivity = this.activity;
                ((Button) speedTestActivity.findViewCached(R.id.test_button)).setEnabled(false);
                // The host list is loaded again only when an earlier load timed out and was dropped.
                if (speedTestActivity.speedTestTask == null) {
                    (speedTestActivity.speedTestTask = new SpeedTestTaskModel()).start();
                }
                ((LinearLayout) speedTestActivity.findViewCached(R.id.graph_chart)).setVisibility(View.VISIBLE);
                // A fresh "#.##" format is made for each run; it gives at most two decimals and no
                // trailing zeros, so 5.0 becomes "5" and 8.126 becomes "8.13".
                DecimalFormat format = new DecimalFormat("#.##");
                try {
                    // The work runs off the UI thread. The catch covers only creating and starting
                    // the thread, not failures inside the task.
                    new Thread(new TaskRunnable(speedTestActivity, format)).start();
                } catch (Exception e) {
                    String message = e.getMessage();
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), message, 3000, 3).show();
                }
                break;
            }
            default:
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
