/*
 * Persists the VPN connect screen's checkbox through VpnConfigManager.saveCheckboxState each time
 * its checked state changes, passing the new value boxed as a Boolean.
 */
package app.vpn.listeners;

import android.widget.CompoundButton;

import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;

import vpn.VpnConfigManager;

/**
 * Checked change listener for the checkbox in VPNConnectActivity
 */
public final class VpnConnectCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final VPNConnectActivity activity;

    /**
     * Constructor for this class
     */
    public VpnConnectCheckedListener(VPNConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VPNConnectActivity activity = this.activity;
        VpnConfigManager.saveCheckboxState(activity, Boolean.valueOf(isChecked));
    }
}
