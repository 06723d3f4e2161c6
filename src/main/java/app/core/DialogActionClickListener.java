/*
 * Runs one of two AppUtils actions with the stored context when a dialog button is clicked, then
 * dismisses the dialog. Action 0 runs runFirstAction and every other value runs runSecondAction.
 * The action returns before the dismiss call.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final Context context;
    public final Dialog dialog;
    public DialogActionClickListener(Context context, Dialog dialog, int action) {
        this.action = action;
        this.context = context;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Context ctx = context;
                Dialog dlg = dialog;
                // Both references are checked at click time, so a null context or dialog throws
                // before any action runs.
                Intrinsics.checkNotNullParameter(ctx, "$context");
                Intrinsics.checkNotNullParameter(dlg, "$dialog");
                AppUtils.runFirstAction(ctx);
                dlg.dismiss();
                return;
            default:
                Context ctx1 = context;
                Dialog dlg1 = dialog;
                Intrinsics.checkNotNullParameter(ctx1, "$context");
                Intrinsics.checkNotNullParameter(dlg1, "$dialog");
                AppUtils.runSecondAction(ctx1);
                dlg1.dismiss();
        }
    }
}
