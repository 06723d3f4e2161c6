/*
 * Starts a login from the form on M3uLoginActivity. Each type reads the trimmed et_p3 and et_name
 * texts and asks the activity to validate the p3 value. It calls loginWithUrl only when that
 * validation passes.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.activities.M3uLoginActivity;
import com.velbevel.super4k.R;

import kotlin.text.StringsKt;

public final class M3uLoginClickListener implements View.OnClickListener {
    public final int type;
    public final M3uLoginActivity activity;

    public M3uLoginClickListener(M3uLoginActivity m3uLoginActivity, int i) {
        this.type = i;
        this.activity = m3uLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {

        // Type 0 and the default branch run identical steps, so every type value behaves the same
        // way.
        switch (this.type) {
            case 0:
                M3uLoginActivity m3uLoginActivity = this.activity;
                String p3 = StringsKt.trim((CharSequence) ((EditText) m3uLoginActivity.findViewCached(R.id.et_p3)).getText().toString()).toString();
                EditText editText = (EditText) m3uLoginActivity.findViewCached(R.id.et_name);
                // If et_name is not found, String.valueOf turns the null into the text "null", and
                // that text reaches loginWithUrl as the name.
                String name = StringsKt.trim((CharSequence) String.valueOf(editText == null ? null : editText.getText())).toString();
                // Only p3 is validated; the name, even when empty, is passed on as it is.
                if (m3uLoginActivity.validateInput(p3)) {
                    m3uLoginActivity.loginWithUrl(p3, name);
                    return;
                }
                return;
            default:
                M3uLoginActivity m3uLoginActivity2 = this.activity;
                String enteredP3 = StringsKt.trim((CharSequence) ((EditText) m3uLoginActivity2.findViewCached(R.id.et_p3)).getText().toString()).toString();
                EditText editText2 = (EditText) m3uLoginActivity2.findViewCached(R.id.et_name);
                String enteredName = StringsKt.trim((CharSequence) String.valueOf(editText2 == null ? null : editText2.getText())).toString();
                if (m3uLoginActivity2.validateInput(enteredP3)) {
                    m3uLoginActivity2.loginWithUrl(enteredP3, enteredName);
                    return;
                }
                return;
        }
    }
}
