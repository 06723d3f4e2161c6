/*
 * Runnable that shows or hides the dashboard's VPN icon according to the flag captured at
 * construction.
 */
package app.listeners;

import android.widget.ImageView;

import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.super4k.R;

import kotlin.jvm.internal.Intrinsics;

public final class VpnIconVisibilityTask implements Runnable {
    public final DashboardActivity activity;
    public final boolean visible;

    public VpnIconVisibilityTask(DashboardActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        DashboardActivity activity = this.activity;
        boolean visible = this.visible;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ImageView imageView = (ImageView) activity.findViewCached(R.id.ivVpn);
        if (imageView != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so a hidden icon also gives up its layout
            // space; nothing happens if the icon view is not found.
            imageView.setVisibility(visible ? 0 : 8);
        }
    }
}
