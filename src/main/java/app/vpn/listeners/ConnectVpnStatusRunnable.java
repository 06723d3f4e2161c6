/*
 * Applies a VPN status string to the connect screen. The (status, activity) constructor sets kind
 * 0. Its run writes the status into tvStatus and maps known status values to icon, message and
 * ripple changes. The (activity, status) constructor sets kind 1. Its run only posts a kind-0 copy
 * through runOnUiThread, so it can be started from another thread. The argument order alone
 * selects the mode.
 */
package app.vpn.listeners;

import android.text.TextUtils;
import android.widget.TextView;

import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.super4k.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Runnable for setting status on ConnectVpnActivity
 */
public final class ConnectVpnStatusRunnable implements Runnable {
    public final ConnectVpnActivity activity;
    public final String status;
    public final int kind; // 0: apply the status, 1: post the status to the UI thread

    /**
     * Constructor for this class
     */
    public ConnectVpnStatusRunnable(String status, ConnectVpnActivity activity) {
        this.kind = 0;
        this.status = status;
        this.activity = activity;
    }

    /**
     * Constructor for posting the status to the UI thread
     */
    public ConnectVpnStatusRunnable(ConnectVpnActivity activity, String status) {
        this.kind = 1;
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                handleStatusIntent();
                break;
            default:
                handleStatusRunnable();
                break;
        }
    }

    private void handleStatusIntent() {
        ConnectVpnActivity activity = this.activity;
        String status = this.status;
        
        // An empty or null status returns without touching any view.
        boolean isEmpty = (TextUtils.isEmpty(status) ? 1 : 0) != 0;
        if (!isEmpty) {
            TextView tvStatus = (TextView) activity.findViewCached(R.id.tvStatus);
            if (tvStatus != null) {
                // The text is the localized status label, then " : ", then the raw status. For
                // example, with a label of Status and a status of CONNECTED, the text reads
                // "Status : CONNECTED".
                tvStatus.setText(activity.getString(R.string.status) + " : " + status);
            }
            if (status != null) {
                // Only exact, case-sensitive matches of the six listed values act beyond the text
                // update. Any other status only changes tvStatus.
                switch (status) {
                    case "CONNECTED":
                        RippleBackground pulsator = (RippleBackground) activity.findViewCached(R.id.pulsator);
                        if (pulsator != null) {
                            pulsator.stopRippleAnimation();
                        }
                        // Icon state 2 is set only for CONNECTED. Every other handled status sets
                        // icon state 1.
                        activity.updateStatusIcon(2);
                        activity.showStatus(activity.getString(R.string.touch_disconnect_Reconnected));
                        return;
                    case "Not running":
                        RippleBackground pulsator2 = (RippleBackground) activity.findViewCached(R.id.pulsator);
                        if (pulsator2 != null) {
                            pulsator2.stopRippleAnimation();
                        }
                        activity.updateStatusIcon(1);
                        // Not running updates the icon and the ripple but leaves the status
                        // message unchanged, unlike NOPROCESS and Exiting.
                        break;
                    case "NOPROCESS":
                    case "Exiting":
                        activity.updateStatusIcon(1);
                        activity.showStatus(activity.getString(R.string.touch_connect));
                        RippleBackground pulsator3 = (RippleBackground) activity.findViewCached(R.id.pulsator);
                        if (pulsator3 != null) {
                            pulsator3.stopRippleAnimation();
                        }
                        return;
                    case "FAILED":
                        activity.updateStatusIcon(1);
                        activity.showStatus(activity.getString(R.string.failure));
                        RippleBackground pulsator4 = (RippleBackground) activity.findViewCached(R.id.pulsator);
                        if (pulsator4 == null) {
                            return;
                        }
                        pulsator4.stopRippleAnimation();
                        return;
                    // AUTH_FAILED also keeps the previous status message and only resets the icon
                    // and the ripple.
                    case "AUTH_FAILED":
                        activity.updateStatusIcon(1);
                        RippleBackground pulsator5 = (RippleBackground) activity.findViewCached(R.id.pulsator);
                        if (pulsator5 == null) {
                            return;
                        }
                        pulsator5.stopRippleAnimation();
                        return;
                }
            }
        }
    }

    private void handleStatusRunnable() {
        // Wraps the same status in the kind-0 constructor, so the view work runs on the UI thread.
        activity.runOnUiThread(new ConnectVpnStatusRunnable(status, activity));
    }
}
