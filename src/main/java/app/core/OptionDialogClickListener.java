/*
 * Reports which of three dialog options was clicked to a SelectionCallback and then dismisses the
 * dialog. Each button gets its own instance, and its kind maps to the number passed on: kind 0
 * gives 1, kind 1 gives 2, and any other value gives 3. The callback therefore sees one-based
 * choices.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import app.callbacks.SelectionCallback;
import kotlin.jvm.internal.Intrinsics;

public final class OptionDialogClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final SelectionCallback callback;
    public final Dialog dialog;
    public OptionDialogClickListener(SelectionCallback callback, Dialog dialog, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SelectionCallback cb = callback;
                Dialog dlg = dialog;
                // Null checks run at click time, so a listener built with a null callback or
                // dialog throws here; the callback always runs before the dialog is dismissed.
                Intrinsics.checkNotNullParameter(cb, "$callback");
                Intrinsics.checkNotNullParameter(dlg, "$dialog");
                cb.onSelected(1);
                dlg.dismiss();
                break;
            case 1:
                SelectionCallback cb1 = callback;
                Dialog dlg1 = dialog;
                Intrinsics.checkNotNullParameter(cb1, "$callback");
                Intrinsics.checkNotNullParameter(dlg1, "$dialog");
                cb1.onSelected(2);
                dlg1.dismiss();
                break;
            default:
                SelectionCallback cb2 = callback;
                Dialog dlg2 = dialog;
                Intrinsics.checkNotNullParameter(cb2, "$callback");
                Intrinsics.checkNotNullParameter(dlg2, "$dialog");
                cb2.onSelected(3);
                dlg2.dismiss();
        }
    }
}
