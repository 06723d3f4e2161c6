/*
 * Routes clicks on the VPN login screen by kind. Kind 0 sends a back press, kinds 1 and 2 call
 * saveProfile with true and false, and any other kind sends a back press and then calls finish.
 */
package app.vpn.listeners;

import android.view.View;

import com.velbevel.devplayer.vpn.activties.VpnLoginActivity;

/**
 * Click listener for VpnLoginActivity views
 */
public final class VpnLoginClickListener implements View.OnClickListener {
    public final VpnLoginActivity activity;
    public final int kind; // 0: back, 1: save with true, 2: save with false, otherwise: back and finish

    /**
     * Constructor for this class
     */
    public VpnLoginClickListener(VpnLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                handleFinishButton();
                break;
            case 1:
                handleOpenVpnOneClick();
                break;
            case 2:
                handleOpenVpnNormal();
                break;
            default:
                handleBackNavigation();
                break;
        }
    }

    private void handleFinishButton() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleOpenVpnOneClick() {
        // The boolean passed to saveProfile is the only difference between kinds 1 and 2.
        activity.saveProfile(true);
    }

    private void handleOpenVpnNormal() {
        activity.saveProfile(false);
    }

    private void handleBackNavigation() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // finish runs after the back dispatch whatever the dispatcher's registered callbacks did.
        activity.finish();
    }
}
