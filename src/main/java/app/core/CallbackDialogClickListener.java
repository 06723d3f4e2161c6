package app.core;

import android.app.Dialog;
import android.view.View;

import app.callback.ClearCallback;

/**
 * Kinds 0 and 2 call onNegative. Kinds 1 and 3, and every other value, call onPositive. The dialog
 * is dismissed only after the callback returns.
 */
public final class CallbackDialogClickListener implements android.view.View.OnClickListener {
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
                u.d_2.e(cb, "$callBack");
                u.d_2.e(dlg, "$dialog");
                cb.onNegative();
                dlg.dismiss();
                break;
            case 1:
                ClearCallback cb1 = callBack;
                Dialog dlg1 = dialog;
                u.d_2.e(cb1, "$callBack");
                u.d_2.e(dlg1, "$dialog");
                cb1.onPositive();
                dlg1.dismiss();
                break;
            case 2:
                ClearCallback cb2 = callBack;
                Dialog dlg2 = dialog;
                u.d_2.e(cb2, "$callBack");
                u.d_2.e(dlg2, "$dialog");
                cb2.onNegative();
                dlg2.dismiss();
                break;
            case 3:
                ClearCallback cb3 = callBack;
                Dialog dlg3 = dialog;
                u.d_2.e(cb3, "$callBack");
                u.d_2.e(dlg3, "$dialog");
                cb3.onPositive();
                dlg3.dismiss();
                break;
            default:
                ClearCallback cb4 = callBack;
                Dialog dlg4 = dialog;
                u.d_2.e(cb4, "$callBack");
                u.d_2.e(dlg4, "$dialog");
                cb4.onPositive();
                dlg4.dismiss();
        }
    }
}
