package app.vpn.listeners;

import android.view.View;
import android.widget.AdapterView;

/**
 * The profile spinner of VpnLoginActivity: the choice is read when saving, so a selection needs no
 * action.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
