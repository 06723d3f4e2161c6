/*
 * Closes whichever dialog its button belongs to; one shared stateless instance serves every
 * dialog, and the button index is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissMovieDialogListener implements DialogInterface.OnClickListener {
    public static final DismissMovieDialogListener instance = new DismissMovieDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
