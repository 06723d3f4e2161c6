package app.ui;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import com.velbevel.devplayer.utils.fabbutton.FabButton;
import com.velbevel.super4k.R;

/**
 * One LiveData observer class for AutoPlayDialog. Kind 0 handles a Boolean stream and ends
 * auto-play; any other kind handles a Float progress stream.
 */
public final class DialogStateObserver implements Observer<Object> {
    public final int kind;
    public final AutoPlayDialog owner;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                AutoPlayDialog owner = this.owner;
                // The Boolean's value is never read, so every emission cancels and dismisses,
                // including false.
                Boolean value = (Boolean) obj;
                int defaultCode = AutoPlayDialog.DEFAULT_CODE;
                u.d_2.e(owner, "this$0");
                AutoPlayDialog.AutoPlayListener listener = owner.listener;
                if (listener != null) {
                    listener.onCancelAutoPlay();
                }
                Dialog dialog = owner.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
            default: {
                AutoPlayDialog owner = this.owner;
                Float progress = (Float) obj;
                int defaultCode = AutoPlayDialog.DEFAULT_CODE;
                u.d_2.e(owner, "this$0");
                // Progress is dropped while the fab button view cannot be found.
                FabButton button = (FabButton) owner.getCachedView(R.id.fabButton);
                if (button != null) {
                    u.d_2.d(progress, "it");
                    button.setProgress(progress);
                }
                break;
            }
        }
    }

    public DialogStateObserver(AutoPlayDialog autoPlayDialog, int i) {
        this.kind = i;
        this.owner = autoPlayDialog;
    }
}
