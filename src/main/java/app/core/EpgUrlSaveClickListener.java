/*
 * Saves an EPG address typed into a dialog and can then open the import screen. On click the text
 * is tested for blankness by skipping characters up to and including the space character at both
 * ends. Blank input puts a required error on the field and leaves the dialog open. Otherwise the
 * dialog closes, the text goes to shared preferences under epg_url, and ImportEPGActivity starts
 * unless skipImportAfterSave is true.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.super4k.R;

import app.query.PrefsHolder;
import kotlin.jvm.internal.Intrinsics;

public final class EpgUrlSaveClickListener implements android.view.View.OnClickListener {
    public final EditText urlInput;
    public final Dialog dialog;
    public final boolean skipImportAfterSave;
    public final Context context;
    public EpgUrlSaveClickListener(EditText urlInput, Dialog dialog, boolean skipImportAfterSave, Context context) {
        this.urlInput = urlInput;
        this.dialog = dialog;
        this.skipImportAfterSave = skipImportAfterSave;
        this.context = context;
    }
    @Override
    public final void onClick(View view) {
        EditText urlInput = this.urlInput;
        Dialog dialog = this.dialog;
        boolean skipImport = skipImportAfterSave;
        Context ctx = context;

        Intrinsics.checkNotNullParameter(dialog,  "$dialog");
        Intrinsics.checkNotNullParameter(ctx,     "$context");

        String url = urlInput.getText().toString();
        // skip leading and trailing characters <= ' ' to see whether the input is blank
        int i = 0, len = url.length() - 1, i2 = 0;
        while (i <= len) {
            // While i2 is 0 the front index i advances; after the first visible character i2
            // becomes 1 and len moves back. For example "  a " ends with i=2 and len=2, leaving
            // length 1; an all-space string ends with i past len and length 0.
            boolean isTrimmed = Intrinsics.compare(url.charAt(i2 == 0 ? i : len), 32) <= 0;
            if (i2 == 0) {
                if (!isTrimmed) i2 = 1;
                else i++;
            } else {
                if (!isTrimmed) break;
                len--;
            }
        }
        if (url.subSequence(i, len + 1).toString().length() > 0) {
            dialog.dismiss();
            Intrinsics.checkNotNullParameter(url, "value");
            // If PrefsHolder.editor is null nothing is saved, but the dialog has already closed
            // and the import may still start.
            SharedPreferences.Editor editor = PrefsHolder.editor;
            // The untrimmed text is stored, so any spaces around the address are kept.
            if (editor != null) editor.putString("epg_url", url);
            SharedPreferences.Editor editor1 = PrefsHolder.editor;
            if (editor1 != null) editor1.apply();
            // The import activity starts unless skipImportAfterSave is set.
            if (!skipImport) {
                ctx.startActivity(new Intent(ctx, ImportEPGActivity.class));
            }
        } else {
            urlInput.setError(AppUtils.getString(R.string.required));
        }
    }
}
