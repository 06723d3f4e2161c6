/*
 * Handles the import screen's buttons. Kinds 0 and 2 both send a back press. Kind 1 validates
 * input and imports, and any other kind opens a file picker limited to .ovpn files, whose
 * selection goes to ActivityCallback. Import first requires storage permission. With the URL radio
 * checked, it downloads the URL to vpncertificate.zip in the VPN directory through
 * CertificateDownloadTask behind a loading dialog. Otherwise it saves the path shown in tvPath as
 * a certificate record and finishes with result -1.
 */
package app.vpn.listeners;

import app.core.CustomToast;
import app.core.LoadingDialog;
import app.core.StorageUtils;
import app.core.StoragePermission;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import app.listeners.ActivityCallback;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.devplayer.vpn.models.VpnModel;
import com.velbevel.super4k.R;

import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.List;

import app.core.CertificateDbHelper;
import tasks.CertificateDownloadTask;

/**
 * Click listener for ImportVpnActivity views
 */
public final class ImportVpnClickListener implements View.OnClickListener {
    public final ImportVpnActivity activity;
    public final int kind; // 0 and 2: back, 1: import button, otherwise: pick a file

    /**
     * Constructor for this class
     */
    public ImportVpnClickListener(ImportVpnActivity activity, int kind) {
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
                handleImportButton();
                break;
            case 2:
                handleAddFileButton();
                break;
            default:
                handleFilePathClick();
                break;
        }
    }

    private void handleFinishButton() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleImportButton() {
        ImportVpnActivity activity = this.activity;
        // When the permission check returns false, nothing else happens in this click.
        if (StoragePermission.checkStoragePermission(activity)) {
            EditText editTextUrl;
            // The radio_url state chooses between downloading and registering a local file. The
            // radio view is not null-checked, so findViewCached must return it here.
            if (((RadioButton) activity.findViewCached(R.id.radio_url)).isChecked()) {
                boolean isEmpty;
                editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                // String.valueOf on a null field gives the text "null", which is not empty. A
                // missing field therefore passes this check and then fails the http prefix check.
                String url = String.valueOf(editTextUrl == null ? null : editTextUrl.getText());
                isEmpty = (TextUtils.isEmpty(url) ? 1 : 0) != 0;
                // An empty URL marks the field with an error, shakes it, focuses it and shows a
                // "required" toast. No download starts.
                if (isEmpty) {
                    editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                    if (editTextUrl != null) {
                        editTextUrl.setError(activity.getString(R.string.required));
                    }
                    editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                    if (editTextUrl != null) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        editTextUrl.startAnimation(animation);
                    }
                    editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                    if (editTextUrl != null) {
                        editTextUrl.requestFocus();
                    }
                    editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                    if (editTextUrl != null) {
                        editTextUrl.requestFocusFromTouch();
                    }
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), activity.getString(R.string.required), 3000, 3).show();
                } else {
                    boolean doesNotStartWithHttp = !url.startsWith("http");
                    if (doesNotStartWithHttp) {
                        editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                        if (editTextUrl != null) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                            editTextUrl.startAnimation(animation);
                        }
                        editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                        if (editTextUrl != null) {
                            editTextUrl.requestFocus();
                        }
                        editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                        if (editTextUrl != null) {
                            editTextUrl.requestFocusFromTouch();
                        }
                        CustomToast.makeCustomToast(AppActivity.getAppContext(), activity.getString(R.string.url_not_valid), 3000, 3).show();
                    } else {
                        LoadingDialog.showLoading(activity);
                        editTextUrl = (EditText) activity.findViewCached(R.id.editTextUrl);
                        // The URL is read from the field again instead of reusing url. It is the
                        // same text unless the field changed in between.
                        String downloadUrl = String.valueOf(editTextUrl != null ? editTextUrl.getText() : null);
                        String destinationFile = StorageUtils.getVpnDirectory() + "/vpncertificate.zip";
                        File fileToDelete = new File(destinationFile);
                        // deleteOnExit only schedules removal for when the JVM exits, so an
                        // existing zip is still present when the download begins.
                        if (fileToDelete.exists()) {
                            fileToDelete.deleteOnExit();
                        }
                        new CertificateDownloadTask(destinationFile, activity, activity).execute(new String[]{downloadUrl});
                    }
                }
            } else {
                TextView tvPath = (TextView) activity.findViewCached(R.id.tvPath);
                String path = String.valueOf(tvPath != null ? tvPath.getText() : null);
                // A tvPath with no text gives an empty string and the select-file toast. A missing
                // tvPath gives "null", which is treated as a path.
                boolean isEmpty = (path.length() == 0 ? 1 : 0) != 0;
                if (isEmpty) {
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), activity.getString(R.string.please_select_file), 3000, 3).show();
                } else {
                    // The name is the last "/"-separated segment with every ".ovpn" removed. For
                    // example, "/sdcard/vpn/home.ovpn" becomes "home". A path ending in "/" gives
                    // an empty name, because Kotlin's split keeps trailing empty segments.
                    List<String> parts = StringsKt.split(path, new String[]{"/"}, false, 0);
                    String name = parts.get(parts.size() - 1).replace(".ovpn", "");
                    VpnModel vpnModel = new VpnModel();
                    vpnModel.setFilePath(path);
                    vpnModel.setFileName(name);
                    new CertificateDbHelper(activity).saveCertificate(vpnModel);
                    // Result code -1 is the value of Activity.RESULT_OK, and the Intent carries no
                    // extras.
                    activity.setResult(-1, new Intent());
                    activity.finish();
                }
            }
        }
    }

    private void handleAddFileButton() {
        // Kind 2 behaves exactly like kind 0.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleFilePathClick() {
        DialogProperties properties = new DialogProperties();
        // Only files with the .ovpn extension are offered in the dialog.
        properties.extensions = new String[]{".ovpn"};

        FilePickerDialog fileDialog = new FilePickerDialog(activity, properties);
        fileDialog.setTitle(activity.getString(R.string.select_file));
        // ActivityCallback receives the paths chosen in the dialog.
        fileDialog.setDialogSelectionListener(new ActivityCallback(activity));
        fileDialog.show();
    }
}
