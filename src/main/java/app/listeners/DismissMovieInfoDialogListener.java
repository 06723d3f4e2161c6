/*
 * Dismisses the dialog whose button was pressed; the single shared instance holds no state and
 * ignores which button index arrived.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissMovieInfoDialogListener implements DialogInterface.OnClickListener {
    public static final DismissMovieInfoDialogListener instance = new DismissMovieInfoDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
