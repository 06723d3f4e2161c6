package vpn.adapter;

import android.view.View;

import com.velbevel.devplayer.vpn.models.VpnModel;

/**
 * Long presses on a certificate row (0: outer layout, 1: card, 2: next icon) open the certificate
 * as a click on the next icon does, and consume the press.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final VpnCertificateAdapter adapter;
    public final VpnModel model;
    public final VpnCertificateAdapter.CertificateViewHolder holder;
    public final int kind;

    public LongClickListener(VpnCertificateAdapter adapter, VpnModel model,
            VpnCertificateAdapter.CertificateViewHolder holder, int kind) {
        this.adapter = adapter;
        this.model = model;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        new ItemClickListener(adapter, model, 1).onClick(holder.getNextIcon());
        return true;
    }
}
