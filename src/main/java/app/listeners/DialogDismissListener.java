/*
 * Closes its Dialog on click: every kind from 0 to 18, and any other value, runs the same dismiss.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Stored from the constructor but never changes the outcome, since every branch of onClick
     * does the same thing.
     */
    public final int kind;
    public final Dialog first;

    /**
     * The dialog comes first and kind second; a null dialog throws NullPointerException only when
     * the view is clicked.
     */
    public DialogDismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.first = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                first.dismiss();
                return;
            }
            case 1: {
                first.dismiss();
                return;
            }
            case 2: {
                first.dismiss();
                return;
            }
            case 3: {
                first.dismiss();
                return;
            }
            case 4: {
                first.dismiss();
                return;
            }
            case 5: {
                first.dismiss();
                return;
            }
            case 6: {
                first.dismiss();
                return;
            }
            case 7: {
                first.dismiss();
                return;
            }
            case 8: {
                first.dismiss();
                return;
            }
            case 9: {
                first.dismiss();
                return;
            }
            case 10: {
                first.dismiss();
                return;
            }
            case 11: {
                first.dismiss();
                return;
            }
            case 12: {
                first.dismiss();
                return;
            }
            case 13: {
                first.dismiss();
                return;
            }
            case 14: {
                first.dismiss();
                return;
            }
            case 15: {
                first.dismiss();
                return;
            }
            case 16: {
                first.dismiss();
                return;
            }
            case 17: {
                first.dismiss();
                return;
            }
            case 18: {
                first.dismiss();
                return;
            }
            default: {
                first.dismiss();
                return;
            }
        }
    }
}
