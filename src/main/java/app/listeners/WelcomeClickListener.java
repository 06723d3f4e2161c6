/*
 * Starts the screen that a welcome button leads to, with one instance per button and its action
 * value choosing the target activity. The welcome activity is not finished here, so it stays
 * behind the new screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.EnterActivity;
import com.velbevel.devplayer.activities.M3uLoginActivity;
import com.velbevel.devplayer.activities.WelcomeActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.ndplayer.activities.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeClickListener implements View.OnClickListener {
    // Selects which screen the clicked button opens
    public final int action;
    public final WelcomeActivity activity;

    public WelcomeClickListener(WelcomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 opens the M3U login, 1 EnterActivity, 2 MainActivity, and every other value, negative
        // ones included, the VPN connect screen.
        switch (action) {
            case 0: {
                Activity activity = this.activity;
                // Each branch builds an explicit Intent from the welcome activity, so a null
                // activity throws before anything is started.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, M3uLoginActivity.class));
                return;
            }
            case 1: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, EnterActivity.class));
                return;
            }
            case 2: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, MainActivity.class));
                return;
            }
            default: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, VPNConnectActivity.class));
                return;
            }
        }
    }
}
