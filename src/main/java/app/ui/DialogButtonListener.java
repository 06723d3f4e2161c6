/*
 * Handles AutoPlayDialog's buttons by kind: kinds 0 and 1 both cancel autoplay, and any other kind
 * plays the next item. Each path dismisses the dialog and notifies the optional AutoPlayListener,
 * skipping whichever of the two is null.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final AutoPlayDialog owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // On the cancel path the listener is told first and the dialog is dismissed
            // afterwards, which is the reverse of the play-next order.
            case 0: {
                AutoPlayDialog owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                AutoPlayDialog.AutoPlayListener listener = owner.getListener();
                if (listener != null) {
                    listener.onCancelAutoPlay();
                }
                Dialog dialog = owner.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
            // Identical to kind 0, so a second kind value reaches the same cancel path.
            case 1: {
                AutoPlayDialog owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                AutoPlayDialog.AutoPlayListener listener = owner.getListener();
                if (listener != null) {
                    listener.onCancelAutoPlay();
                }
                Dialog dialog = owner.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
            // The dialog is dismissed before onPlayNext runs, so the listener never sees this
            // dialog still showing.
            default: {
                AutoPlayDialog owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                Dialog dialog = owner.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                AutoPlayDialog.AutoPlayListener listener = owner.getListener();
                if (listener != null) {
                    listener.onPlayNext();
                }
                break;
            }
        }
    }

    /**
     * kind picks the branch at click time; owner supplies both the listener and the dialog.
     */
    public DialogButtonListener(AutoPlayDialog autoPlayDialog, int i) {
        this.kind = i;
        this.owner = autoPlayDialog;
    }
}
