/*
 * Handles the settings screen's buttons by reading a text field, validating it and saving it to
 * shared preferences, with a toast on success. Both save paths read the field through the
 * activity's findViewCached and reject empty input by setting a required error on it. Both write
 * through PrefsHolder's shared editor followed by apply. The user-agent path also hides the
 * keyboard first and moves focus to the field on error, while the EPG path also requires the text
 * to start with http.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import app.core.AppUtils;
import app.core.CustomToast;
import app.query.PrefsHolder;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.SettingActivity;
import com.velbevel.super4k.R;

import kotlin.text.StringsKt;

/**
 * Type 0 goes back, type 1 saves the user agent, and any other value saves the
 * EPG URL.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final int type;
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity settingActivity, int type) {
        this.type = type;
        activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity settingActivity = activity;
        // Used as an empty-input flag by whichever branch runs; it becomes 1 only when the field
        // text has length zero.
        int empty = 0;
        switch (type) {
            case 0:
                settingActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                // The keyboard is hidden before validation, so it closes even when the input is
                // rejected.
                AppUtils.hideKeyboard(settingActivity, view);
                EditText editText = (EditText) settingActivity.findViewCached(R.id.editTextUserAgent);
                Editable text = editText != null ? editText.getText() : null;
                // String.valueOf on a null Editable gives the text "null", so a missing field does
                // not count as empty, and that word is what gets saved.
                String valueOf = String.valueOf(text);
                if (valueOf.length() == 0) {
                    empty = 1;
                }
                if (empty != 0) {
                    EditText editText2 = (EditText) settingActivity.findViewCached(R.id.editTextUserAgent);
                    if (editText2 != null) {
                        editText2.setError(settingActivity.getString(R.string.required));
                    }
                    EditText editText3 = (EditText) settingActivity.findViewCached(R.id.editTextUserAgent);
                    if (editText3 != null) {
                        editText3.requestFocus();
                        return;
                    }
                    return;
                }
                // apply writes asynchronously, and the success toast shows even when
                // PrefsHolder.editor was null and nothing was stored.
                SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putString("userAgent", valueOf);
                }
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                String string = settingActivity.getString(R.string.Refreshed);
                CustomToast.makeCustomToast(AppActivity.getAppContext(), string, 2000, 1).show();
                return;
            default:
                EditText editText4 = (EditText) settingActivity.findViewCached(R.id.editTextEpgUrl);
                Editable text2 = editText4 != null ? editText4.getText() : null;
                // As above, a missing field yields "null", which then fails the http check rather
                // than the empty check.
                String valueOf2 = String.valueOf(text2);
                if (valueOf2.length() == 0) {
                    empty = 1;
                }
                // Unlike the user-agent path, focus is not moved to the field on error.
                if (empty != 0) {
                    EditText editText5 = (EditText) settingActivity.findViewCached(R.id.editTextEpgUrl);
                    if (editText5 != null) {
                        editText5.setError(settingActivity.getString(R.string.required));
                        return;
                    }
                    return;
                }
                // Values that fail the startsWith check against "http" get a toast and are never
                // stored.
                if (!StringsKt.startsWith(valueOf2, "http", false)) {
                    // The check is case-sensitive, so an uppercase HTTP prefix or an ftp address
                    // ends here, while any text starting with lowercase http, including https,
                    // goes on to be saved.
                    String string2 = settingActivity.getString(R.string.url_not_valid);
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), string2, 3000, 3).show();
                    return;
                }
                SharedPreferences.Editor editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putString("epg_url", valueOf2);
                }
                SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.apply();
                }
                String string3 = settingActivity.getString(R.string.save_successfully);
                CustomToast.makeCustomToast(AppActivity.getAppContext(), string3, 2000, 1).show();
                return;
        }
    }
}
