/*
 * Handles a dialog button for the external player screen, where the store lookup uses the
 * activity's packageName field. The which argument is never read, so the action fixed when the
 * listener was built alone decides the outcome.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;

import app.core.CustomToast;

/**
 * Dialog button handler: action 0 sends the user to the store page for the activity's
 * packageName, and any other value finishes the activity.
 */
public final class PlayExternalDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PlayExternalPlayerActivity activity;

    public PlayExternalDialogListener(PlayExternalPlayerActivity playExternalPlayerActivity,
            int action) {
        this.action = action;
        this.activity = playExternalPlayerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                PlayExternalPlayerActivity playerActivity = this.activity;
                // Try the Play Store app first, then fall back to the web page.
                try {
                    // Only ActivityNotFoundException triggers the fallback; any other exception
                    // from startActivity passes out of onClick.
                    playerActivity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + playerActivity.packageName)));
                } catch (ActivityNotFoundException e) {
                    try {
                        playerActivity.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + playerActivity.packageName)));
                    } catch (ActivityNotFoundException e1) {
                        // When neither scheme has a handler, the toast shows the second
                        // exception's toString text, on the application context.
                        String s = e1.toString();
                        CustomToast.makeCustomToast(AppActivity.getAppContext(), s, 3000, 3).show();
                    }
                }
                break;
            }
            default:
                this.activity.finish();
                break;
        }
    }
}
