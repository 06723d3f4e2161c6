/*
 * Routes clicks on the added-certificates screen using the kind number fixed at construction. Kind
 * 0 sends a back press through the activity's back dispatcher, and every other kind starts the
 * import screen for a result.
 */
package app.vpn.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;

/**
 * Click listener for AddedVpnCertificateActivity views
 */
public final class AddedVpnCertificateClickListener implements View.OnClickListener {
    public final AddedVpnCertificateActivity activity;
    public final int kind; // 0: back, otherwise: open the import screen

    /**
     * Constructor for this class
     */
    public AddedVpnCertificateClickListener(AddedVpnCertificateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Case 1 and the default case run identical code, so any nonzero kind opens the import
        // screen.
        switch (kind) {
            case 0:
                handleFinishButton();
                break;
            case 1:
                handleCreateNew();
                break;
            default:
                handleAddNew();
                break;
        }
    }

    private void handleFinishButton() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleCreateNew() {
        // startActivityForResult sends the import screen's result back to this activity, tagged
        // with request code 300.
        activity.startActivityForResult(new Intent(activity, ImportVpnActivity.class), 300);
    }

    private void handleAddNew() {
        activity.startActivityForResult(new Intent(activity, ImportVpnActivity.class), 300);
    }
}
