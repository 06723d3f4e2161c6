/*
 * Handles the VPN connect screen's buttons by kind. Kind 0 sends a back press, kind 1 validates
 * input and starts a connection, kind 2 disconnects and stops the ripple, and any other kind lets
 * the user choose a file. For kind 1, with storage permission and isConnected false, it reads the
 * path, username and password. It builds a new VPNModel in the activity's static vpnModel field
 * and records the certificate type and path in the vpn_sharedpref preferences. It then sets the
 * auth type from the radio buttons and calls startConnection. File choice uses the system picker
 * under scoped storage and a FilePickerDialog otherwise.
 */
package app.vpn.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;


import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.super4k.R;
import com.skyfishjy.library.RippleBackground;

import app.core.AppUtils;
import app.core.StoragePermission;

import app.listeners.TaskRunnable;

import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import vpn.VpnConfigManager;
import vpn.connection.VpnConnectionManager;

import xyz.velbevel.openvpn.VPNModel;

/**
 * Click listener for VPNConnectActivity views
 */
public final class VpnConnectClickListener implements View.OnClickListener {
    public final VPNConnectActivity activity;
    public final int kind; // 0: back, 1: save/connect, 2: stop, otherwise: pick a file

    /**
     * Constructor for this class
     */
    public VpnConnectClickListener(VPNConnectActivity activity, int kind) {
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
                handleSaveConnect();
                break;
            case 2:
                handleStopVpn();
                break;
            default:
                handleAddFile();
                break;
        }
    }

    private void handleFinishButton() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleSaveConnect() {
        VPNConnectActivity activity = this.activity;
        if (StoragePermission.checkStoragePermission(activity)) {
            // When isConnected is true, all field validation is skipped and the existing connector
            // is reused.
            if (activity.isConnected) {
                VpnConnectionManager connector = activity.vpnConnector;
                if (connector != null) {
                    connector.connect();
                }
            } else {
                EditText editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                // Each field value is trimmed. A missing field becomes the text "null", which is
                // not empty.
                String path = String.valueOf(editTextUrl == null ? null : editTextUrl.getText()).trim();
                EditText editTextUserName = (EditText) activity.findViewCached(R.id.editTextUsername);
                String userName = String.valueOf(editTextUserName == null ? null : editTextUserName.getText()).trim();
                EditText editTextPassword = (EditText) activity.findViewCached(R.id.editTextPassword);
                String password = String.valueOf(editTextPassword == null ? null : editTextPassword.getText()).trim();

                // An empty path shows the error through TaskRunnable and stops before anything is
                // saved.
                boolean isPathEmpty = path.length() == 0;
                if (isPathEmpty) {
                    String errorMsg = activity.getString(R.string.please_select_file_or_url);
                    activity.runOnUiThread(new TaskRunnable(activity, errorMsg));
                    return;
                }

                boolean isUrl = path.startsWith("http");
                boolean isOvpnFile = path.endsWith(".ovpn");
                
                if (isUrl || isOvpnFile) {
                    VPNModel vpnModel = new VPNModel();
                    // The model is kept in a static field, so each accepted click replaces any
                    // earlier model.
                    VPNConnectActivity.vpnModel = vpnModel;
                    vpnModel.configPath = path;
                    vpnModel.profileName = path;
                    vpnModel.packageName = "com.velbevel.super4k";

                    // Http paths are tagged "url". Every other accepted path ended in .ovpn, so it
                    // is tagged "file" and also takes the picked fileUri.
                    if (path.startsWith("http")) {
                        VPNModel model = VPNConnectActivity.vpnModel;
                        if (model != null) {
                            model.certificateType = "url";
                        }
                        // The certificate type is stored under the key certificateType. apply
                        // writes the change to disk asynchronously.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("certificateType", "url");
                        editor.apply();
                    } else {
                        VPNModel model = VPNConnectActivity.vpnModel;
                        if (model != null) {
                            model.configUri = activity.fileUri;
                        }
                        if (model != null) {
                            model.certificateType = "file";
                        }
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("certificateType", "file");
                        editor.apply();

                        // A file path resets the saved checkbox state to false, as the picker
                        // callback in VpnConnectFileListener also does.
                        VpnConfigManager.saveCheckboxState(activity, Boolean.FALSE);

                        // Under scoped storage a typed path is not enough. Without a picked
                        // fileUri, the click stops with an error, but certificateType "file" and
                        // the checkbox state have already been saved.
                        if (AppUtils.isScopedStorage() && activity.fileUri == null) {
                            String errorMsg = activity.getString(R.string.please_select_file_or_url);
                            activity.runOnUiThread(new TaskRunnable(activity, errorMsg));
                            return;
                        }
                    }

                    // The path is saved only after the file branch's uri check has passed.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("path", path);
                    editor.apply();

                    RadioButton radioYes = (RadioButton) activity.findViewCached(R.id.radio_yes);
                    // radio_yes requires both username and password, radioPrivateKey requires only
                    // the password, and neither radio uses no credentials.
                    boolean isYesChecked = radioYes != null && radioYes.isChecked();

                    if (isYesChecked) {
                        boolean isUserNameEmpty = userName.length() == 0;
                        if (isUserNameEmpty) {
                            EditText editTextUser = (EditText) activity.findViewCached(R.id.editTextUsername);
                            activity.showFieldError(editTextUser);
                            return;
                        }

                        boolean isPasswordEmpty = password.length() == 0;
                        if (isPasswordEmpty) {
                            EditText editTextPasswordField = (EditText) activity.findViewCached(R.id.editTextPassword);
                            activity.showFieldError(editTextPasswordField);
                            return;
                        }

                        VPNModel model = VPNConnectActivity.vpnModel;
                        if (model != null) {
                            model.username = userName;
                        }
                        if (model != null) {
                            model.password = password;
                        }
                        if (model != null) {
                            model.configPath = path;
                        }
                        if (model != null) {
                            model.configUri = activity.fileUri;
                        }
                        if (model != null) {
                            // Auth type 2 goes with radio_yes, 3 with radioPrivateKey, and 1 with
                            // no credentials.
                            model.authType = 2;
                        }
                        // The model is persisted before startConnection. The no-credentials branch
                        // calls startConnection without saveModel.
                        VpnConfigManager.saveModel(activity, model);
                        activity.startConnection();
                    } else {
                        RadioButton radioPrivateKey = (RadioButton) activity.findViewCached(R.id.radioPrivateKey);
                        boolean isPrivateKeyChecked = radioPrivateKey != null && radioPrivateKey.isChecked();

                        if (isPrivateKeyChecked) {
                            boolean isPasswordEmpty = password.length() == 0;
                            if (isPasswordEmpty) {
                                EditText editTextPasswordField = (EditText) activity.findViewCached(R.id.editTextPassword);
                                activity.showFieldError(editTextPasswordField);
                                return;
                            }

                            VPNModel model = VPNConnectActivity.vpnModel;
                            if (model != null) {
                                // The username is stored even when empty, because only the
                                // password is checked in this branch.
                                model.username = userName;
                            }
                            if (model != null) {
                                model.password = password;
                            }
                            if (model != null) {
                                model.configPath = path;
                            }
                            if (model != null) {
                                model.configUri = activity.fileUri;
                            }
                            if (model != null) {
                                model.authType = 3;
                            }
                            VpnConfigManager.saveModel(activity, model);
                            activity.startConnection();
                        } else {
                            // The credentials are blanked, and configPath keeps the value set when
                            // the model was built.
                            VPNModel model = VPNConnectActivity.vpnModel;
                            if (model != null) {
                                model.username = "";
                            }
                            if (model != null) {
                                model.password = "";
                            }
                            if (model != null) {
                                model.authType = 1;
                            }
                            if (model != null) {
                                model.configUri = activity.fileUri;
                            }
                            activity.startConnection();
                        }
                    }
                } else {
                    activity.runOnUiThread(new TaskRunnable(activity, "invalid path"));
                    return;
                }
            }
        }
    }

    private void handleStopVpn() {
        VPNConnectActivity activity = this.activity;
        // Disconnect is skipped when no connector exists, but the ripple is still stopped.
        VpnConnectionManager connector = activity.vpnConnector;
        if (connector != null) {
            connector.disconnect();
        }

        RippleBackground pulsator = (RippleBackground) activity.findViewCached(R.id.pulsator);
        if (pulsator != null) {
            pulsator.stopRippleAnimation();
        }
    }

    private void handleAddFile() {
        VPNConnectActivity activity = this.activity;
        if (AppUtils.isScopedStorage()) {
            // Under scoped storage the system content picker opens for openable files of type
            // application/octet-stream. The result reaches the callback registered with
            // filePickerLauncher.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("application/octet-stream");
            intent.setIdentifier(".opvn");
            intent.addCategory("android.intent.category.OPENABLE");
            // The read-grant flag is added to the existing flags rather than replacing them.
            intent.setFlags(intent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.filePickerLauncher.launch(intent);
        } else {
            DialogProperties properties = new DialogProperties();
            properties.extensions = new String[]{".ovpn"};
            FilePickerDialog fileDialog = new FilePickerDialog(activity, properties);
            fileDialog.setTitle(activity.getString(R.string.select_file));
            // VpnConnectFileListener writes the first selected path into editTextUrl and ignores
            // the kind argument of 1.
            fileDialog.setDialogSelectionListener(new VpnConnectFileListener(activity, 1));
            fileDialog.show();
        }
    }
}
