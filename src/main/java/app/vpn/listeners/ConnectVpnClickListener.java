/*
 * Handles the connect screen's back button and connect button. Kind 0 sends a back press. Any
 * other kind reads the activity's isConnected flag. When the flag is true, it shows a connecting
 * status, starts the pulsator ripple and calls connect on vpnManager. When the flag is false, it
 * starts the ripple, shows a loading status and calls startConnection.
 */
package app.vpn.listeners;

import android.view.View;

import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.super4k.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Click listener for ConnectVpnActivity views
 */
public final class ConnectVpnClickListener implements View.OnClickListener {
    public final ConnectVpnActivity activity;
    public final int kind; // 0: back, otherwise: connect/disconnect

    /**
     * Constructor for this class
     */
    public ConnectVpnClickListener(ConnectVpnActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                handleFinishButton();
                break;
            default:
                handleConnectDisconnect();
                break;
        }
    }

    private void handleFinishButton() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleConnectDisconnect() {
        // Both branches start the ripple. ConnectVpnStatusRunnable stops it when a CONNECTED, Not
        // running, NOPROCESS, Exiting, FAILED or AUTH_FAILED status arrives.
        if (activity.isConnected) {
            activity.showStatus(activity.getString(R.string.connecting));
            RippleBackground pulsator = (RippleBackground) activity.findViewCached(R.id.pulsator);
            if (pulsator != null) {
                pulsator.startRippleAnimation();
            }
            // When vpnManager is null, only the status text and the animation change.
            if (activity.vpnManager != null) {
                activity.vpnManager.connect();
            }
        } else {
            RippleBackground pulsator = (RippleBackground) activity.findViewCached(R.id.pulsator);
            if (pulsator != null) {
                pulsator.startRippleAnimation();
            }
            activity.showStatus(activity.getString(R.string.loading));
            activity.startConnection();
        }
    }
}
