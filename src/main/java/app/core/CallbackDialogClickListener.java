/*
 * Sends a click on a dialog button to one of two ClearCallback methods, chosen by an integer set
 * at construction, and then closes the dialog. Each button gets its own instance holding its own
 * callback, dialog and kind. onClick reads those fields once per click, and nothing else holds
 * state.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import app.callbacks.ClearCallback;

/**
 * Kinds 0 and 2 call onConfirm. Kinds 1 and 3, and every other value, call onCancel. The dialog
 * is dismissed only after the callback returns.
 */
public final class CallbackDialogClickListener implements android.view.View.OnClickListener {
    /**
     * Set once in the constructor and never changed, so an instance behaves the same on every
     * click; no range check is made.
     */
    public final int kind;
    public final ClearCallback callBack;
    public final Dialog dialog;
    public CallbackDialogClickListener(ClearCallback callBack, Dialog dialog, int kind) {
        this.kind = kind;
        this.callBack = callBack;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ClearCallback cb = callBack;
                Dialog dlg = dialog;
                // These Kotlin null checks run at click time, not at construction, so a listener
                // built with a null callback or dialog fails only when clicked; the exception
                // names $callBack or $dialog.
                Intrinsics.checkNotNullParameter(cb, "$callBack");
                Intrinsics.checkNotNullParameter(dlg, "$dialog");
                // The confirm and cancel branches differ only in this call; the dismiss afterwards
                // is the same in all five cases.
                cb.onConfirm();
                dlg.dismiss();
                break;
            case 1:
                ClearCallback cb1 = callBack;
                Dialog dlg1 = dialog;
                Intrinsics.checkNotNullParameter(cb1, "$callBack");
                Intrinsics.checkNotNullParameter(dlg1, "$dialog");
                cb1.onCancel();
                dlg1.dismiss();
                break;
            case 2:
                ClearCallback cb2 = callBack;
                Dialog dlg2 = dialog;
                Intrinsics.checkNotNullParameter(cb2, "$callBack");
                Intrinsics.checkNotNullParameter(dlg2, "$dialog");
                cb2.onConfirm();
                dlg2.dismiss();
                break;
            case 3:
                ClearCallback cb3 = callBack;
                Dialog dlg3 = dialog;
                Intrinsics.checkNotNullParameter(cb3, "$callBack");
                Intrinsics.checkNotNullParameter(dlg3, "$dialog");
                cb3.onCancel();
                dlg3.dismiss();
                break;
            default:
                ClearCallback cb4 = callBack;
                Dialog dlg4 = dialog;
                Intrinsics.checkNotNullParameter(cb4, "$callBack");
                Intrinsics.checkNotNullParameter(dlg4, "$dialog");
                cb4.onCancel();
                dlg4.dismiss();
        }
    }
}
