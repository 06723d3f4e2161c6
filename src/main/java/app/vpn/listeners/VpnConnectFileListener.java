package app.vpn.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.super4k.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;

import vpn.VpnConfigManager;

/**
 * File selection callback for VPN connect activity
 * Handles OpenVPN file selection and updates UI accordingly
 */
public final class VpnConnectFileListener implements ActivityResultCallback<ActivityResult>, DialogSelectionListener {
    public final VPNConnectActivity activity;

    /**
     * Constructor for this class
     */
    public VpnConnectFileListener(VPNConnectActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onSelectedFilePaths(String[] files) {
        VPNConnectActivity activity = this.activity;
        // Only the first selected file is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        String selectedPath = files[0];
        EditText editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
        if (editTextUrl != null) {
            String path;
            // A null or empty selection clears the field instead of keeping the old path.
            boolean isEmpty = selectedPath == null || selectedPath.length() == 0;
            if (isEmpty) {
                path = "";
            } else {
                path = selectedPath;
            }
            editTextUrl.setText(path);
        }
    }

    /**
     * Result callback for file picker activity
     * Handles file selection from system file picker
     * 
     * @param result The result from file picker activity
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        VPNConnectActivity activity = this.activity;
        // A cancelled pick leaves the field, fileUri and checkbox unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            EditText editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
            if (editTextUrl != null) {
                String filePath = "";
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // For a content Uri, getPath() need not be a filesystem path. It is only
                        // shown, and the Uri itself is kept in fileUri.
                        String path = uri.getPath();
                        if (path != null) {
                            filePath = path;
                        }
                    }
                }
                editTextUrl.setText(filePath);
            }

            Intent data = result.getData();
            // fileUri is overwritten on every successful result, and set to null when no data
            // Intent came back.
            activity.fileUri = data == null ? null : data.getData();
            
            CheckBox checkBox = (CheckBox) activity.findViewCached(R.id.checkbox);
            if (checkBox != null) {
                // For picked files the checkbox is hidden, unchecked and saved as false.
                checkBox.setVisibility(View.GONE);
            }
            
            CheckBox checkBox2 = (CheckBox) activity.findViewCached(R.id.checkbox);
            if (checkBox2 != null) {
                checkBox2.setChecked(false);
            }
            
            VpnConfigManager.saveCheckboxState(activity, Boolean.FALSE);
        }
    }
}
