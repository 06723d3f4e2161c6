/*
 * Persists the EPG source radio choice as the external_epg boolean through the shared preferences
 * editor held by PrefsHolder, using one shared stateless instance.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.super4k.R;

import app.query.PrefsHolder;

public final class EpgSourceListener implements RadioGroup.OnCheckedChangeListener {
    public static final EpgSourceListener instance = new EpgSourceListener();

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the internal option turns the external EPG off
        boolean useExternal = !(checkedId != R.id.radio_external && checkedId == R.id.radio_internal);

        // A null editor means nothing is stored; the value is written with apply, which saves it
        // asynchronously.
        SharedPreferences.Editor editor = PrefsHolder.editor;
        if (editor != null) {
            editor.putBoolean("external_epg", useExternal);
        }
        SharedPreferences.Editor editor2 = PrefsHolder.editor;
        if (editor2 != null) {
            editor2.apply();
        }
    }
}
