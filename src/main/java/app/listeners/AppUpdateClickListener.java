/*
 * Handles the buttons of the update screen, with one instance per button and its action value
 * choosing the behaviour. Every action except 1 goes back through the activity's back dispatcher.
 * Action 1 reads the activity's updateChecked flag, which UpdateStatusRunnable sets from the
 * latest check, so the same button first checks for an update and then, once one is found, opens
 * the update link.
 */
package app.listeners;

import android.view.View;

import com.velbevel.devplayer.activities.AppUpdateActivity;

import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AppUpdateClickListener implements View.OnClickListener {
    // 1 is the update button, every other value goes back
    public final int action;
    public final AppUpdateActivity activity;

    public AppUpdateClickListener(AppUpdateActivity appUpdateActivity, int action) {
        this.action = action;
        this.activity = appUpdateActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                AppUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The dispatcher runs any registered back callback, otherwise the activity's
                // default back handling.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 1: {
                AppUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // updateChecked is true only after UpdateStatusRunnable reported an available
                // update, so a press with no update known starts a new check instead.
                if (activity.updateChecked) {
                    AppUtils.openUpdateLink(activity);
                    return;
                } else {
                    activity.checkForUpdate();
                    return;
                }
            }
            case 2: {
                AppUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            default: {
                AppUpdateActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
        }
    }
}
