/*
 * Click handler for a dialog button: it hides the current dialog and opens the create-playlist
 * dialog for the same stream model and callback. Both branches of the type switch do identical
 * work, so any type value behaves the same.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.callbacks.ActionListener;

import com.velbevel.devplayer.models.StreamDataModel;

public final class StreamDialogClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;
    public final Context context;
    public final StreamDataModel model;
    public final ActionListener callBack;

    public StreamDialogClickListener(Dialog dialog, Context context, StreamDataModel model, ActionListener callBack, int type) {
        this.type = type;
        this.dialog = dialog;
        this.context = context;
        this.model = model;
        this.callBack = callBack;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog;
        Context context;
        StreamDataModel model;
        ActionListener callBack;
        switch (this.type) {
            case 0:
                dialog = this.dialog;
                context = this.context;
                model = this.model;
                callBack = this.callBack;
                // hide keeps the dialog instance rather than dismissing it. The create-playlist
                // dialog then opens on top with the same context.
                dialog.hide();
                PlaylistDialogs.showCreatePlaylistDialog(context, model, callBack);
                break;
            default:
                dialog = this.dialog;
                context = this.context;
                model = this.model;
                callBack = this.callBack;
                dialog.hide();
                PlaylistDialogs.showCreatePlaylistDialog(context, model, callBack);
                break;
        }
    }
}
