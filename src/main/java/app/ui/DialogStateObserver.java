/*
 * Observes AutoPlayDialog state. Kind 0 treats each emitted Boolean as a cancel signal: it
 * notifies the listener and then closes the dialog. Any other kind copies an emitted Float onto
 * the FabButton's progress.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;

import androidx.lifecycle.Observer;

import com.velbevel.devplayer.utils.fabbutton.FabButton;
import com.velbevel.super4k.R;

public final class DialogStateObserver implements Observer<Object> {
    public final int kind;
    public final AutoPlayDialog owner;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                AutoPlayDialog owner = this.owner;
                // The Boolean's value is not checked, so every emission, true or false, cancels
                // autoplay.
                Boolean value = (Boolean) obj;
                Intrinsics.checkNotNullParameter(owner, "this$0");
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
            default: {
                AutoPlayDialog owner = this.owner;
                Float progress = (Float) obj;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The button is looked up from the dialog's view on every update, so progress that
                // arrives before the view exists or after it is gone is dropped.
                FabButton button = owner.getView() == null ? null : (FabButton) owner.getView().findViewById(R.id.fabButton);
                if (button != null) {
                    // A null Float fails this check before it reaches setProgress.
                    Intrinsics.checkNotNullExpressionValue(progress, "it");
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
