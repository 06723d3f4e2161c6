package vpn.adapter;

import android.view.View;

/**
 * Passes a click on a certificate row to that row's next icon, so both open the certificate.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final VpnCertificateAdapter.CertificateViewHolder holder;
    public final int kind;

    public HolderClickListener(VpnCertificateAdapter.CertificateViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        holder.getNextIcon().performClick();
    }
}
