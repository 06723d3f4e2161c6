/*
 * Handles a tap on a certificate row according to its kind. Kinds 0 and 1 open the connect screen
 * with the model as the "model" extra. Kind 2 deletes the certificate from the database and from
 * the adapter's list, then refreshes the list and the empty-state view.
 */
package vpn.adapter;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity;
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.devplayer.vpn.models.VpnModel;

import app.core.CertificateDbHelper;

/**
 * Clicks on a certificate row: 0 (the row) and 1 (next) open ConnectVpnActivity with the
 * certificate, 2 (delete) removes it from vpntable and from the list.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final VpnCertificateAdapter adapter;
    public final VpnModel model;
    public final int kind;

    public ItemClickListener(VpnCertificateAdapter adapter, VpnModel model, int kind) {
        this.adapter = adapter;
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        AddedVpnCertificateActivity activity = adapter.getActivity();
        // Any kind other than 0, 1 or 2 does nothing.
        if (kind == 0 || kind == 1) {
            activity.startActivity(new Intent(activity, ConnectVpnActivity.class).putExtra("model", model));
        } else if (kind == 2) {
            // The database row is removed first, then the same model is removed from the in-memory
            // list, so the two stay in step.
            new CertificateDbHelper(activity).deleteCertificate(model.id);
            adapter.getModels().remove(model);
            adapter.notifyDataSetChanged();
            // Passes whether any certificate remains, so after the last delete it gets false.
            AddedVpnCertificateActivity.toggleEmptyState(activity, !adapter.getModels().isEmpty());
        }
    }
}
